// Stand-in for brigadier's CommandDispatcher: a tree of literal and argument nodes, matched word by
// word (first usable child wins), executed, and asked for completions of a partial line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public final class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    public ParseResults<S> parse(String input, S source) {
        CommandNode<S> node = root, parent = root;
        int cursor = 0, start = 0;
        Map<String, Object> arguments = new HashMap<>(), before = Map.of();
        while (cursor < input.length()) {
            CommandNode<S> found = null;
            int end = cursor;
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                if (child.getType() == null) {
                    end = cursor + child.getName().length();
                    if (input.startsWith(child.getName(), cursor) && (end == input.length() || input.charAt(end) == ' ')) found = child;
                } else {
                    StringReader reader = new StringReader(input, cursor);
                    try {
                        Object value = child.getType().parse(reader);
                        arguments.put(child.getName(), value);
                        end = reader.getCursor();
                        found = child;
                    } catch (CommandSyntaxException ignored) {
                    }
                }
                if (found != null) break;
            }
            // An unmatched word is completed from the current node.
            parent = node;
            start = cursor;
            if (found == null) break;
            if (end == input.length()) {
                node = found;
                cursor = end;
                break;
            }
            before = Map.copyOf(arguments);
            node = found;
            // After an argument the next character is skipped whether or not it is a space,
            // whereas brigadier fails with an expected-whitespace error.
            cursor = end + 1;
            parent = node;
            start = cursor;
        }
        return new ParseResults<>(input, source, node, cursor, arguments, parent, start, parent == node ? Map.copyOf(arguments) : before);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.cursor < parse.input.length() || parse.node == root || parse.node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command at position " + parse.cursor + ": " + parse.input.substring(0, parse.cursor) + "<--[HERE]");
        }
        return parse.node.getCommand().run(new CommandContext<>(parse.source, parse.input, parse.arguments));
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String typed = parse.input.substring(parse.completionStart).toLowerCase(Locale.ROOT);
        List<Suggestion> all = new ArrayList<>();
        CommandContext<S> context = new CommandContext<>(parse.source, parse.input, parse.completionArguments);
        try {
            for (CommandNode<S> child : parse.completionParent.getChildren()) {
                if (!child.canUse(parse.source)) continue;
                if (child.getType() == null) {
                    if (child.getName().toLowerCase(Locale.ROOT).startsWith(typed)) all.add(new Suggestion(parse.completionStart, child.getName()));
                } else if (child.getCustomSuggestions() != null) {
                    all.addAll(child.getCustomSuggestions().getSuggestions(context, new SuggestionsBuilder(parse.input, parse.completionStart)).join().getList());
                }
            }
        } catch (CommandSyntaxException failed) {
            return CompletableFuture.failedFuture(failed);
        }
        return CompletableFuture.completedFuture(new Suggestions(all));
    }
}
