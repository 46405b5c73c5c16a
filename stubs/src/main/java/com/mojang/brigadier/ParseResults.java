// Stand-in for brigadier's ParseResults: how far a command line matched the tree, plus the node
// and offset from which completions of the last word are offered.
package com.mojang.brigadier;

import com.mojang.brigadier.tree.CommandNode;

import java.util.Map;

public final class ParseResults<S> {
    final String input;
    final S source;
    final CommandNode<S> node;
    final int cursor;
    final Map<String, Object> arguments;
    final CommandNode<S> completionParent;
    final int completionStart;
    final Map<String, Object> completionArguments;

    ParseResults(String input, S source, CommandNode<S> node, int cursor, Map<String, Object> arguments,
                 CommandNode<S> completionParent, int completionStart, Map<String, Object> completionArguments) {
        this.input = input;
        this.source = source;
        this.node = node;
        this.cursor = cursor;
        this.arguments = arguments;
        this.completionParent = completionParent;
        this.completionStart = completionStart;
        this.completionArguments = completionArguments;
    }

    public String getInput() {
        return input;
    }
}
