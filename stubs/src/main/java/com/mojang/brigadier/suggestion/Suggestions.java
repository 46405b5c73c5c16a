// Stand-in for brigadier's Suggestions: the completions offered for a partial command line.
package com.mojang.brigadier.suggestion;

import java.util.List;

public final class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = List.copyOf(list);
    }

    public List<Suggestion> getList() {
        return list;
    }
}
