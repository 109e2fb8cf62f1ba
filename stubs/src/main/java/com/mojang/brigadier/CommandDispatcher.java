// Stand-in for Brigadier's class of this name: a plain tree of literals, plus execute/roots for the host runner.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public CommandDispatcher() {
    }

    public void register(LiteralArgumentBuilder<S> command) {
        roots.put(command.getLiteral(), command);
    }

    /** Splits on spaces, walks the literal nodes and runs the last node's command. */
    public int execute(String input, S source) {
        String[] words = input.trim().split(" +");
        ArgumentBuilder<S, ?> node = roots.get(words[0]);
        for (int i = 1; i < words.length && node != null; i++) {
            node = node.child(words[i]);
        }
        if (node == null || node.getCommand() == null) {
            throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source));
    }

    /** Names of the registered root commands. */
    public Set<String> roots() {
        return roots.keySet();
    }
}
