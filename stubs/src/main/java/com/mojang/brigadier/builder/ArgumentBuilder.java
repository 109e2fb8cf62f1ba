// Stand-in for Brigadier's class of this name: only the members the mod calls, literals only.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.ArrayList;
import java.util.List;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Command<S> command;

    protected abstract T getThis();

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T then(ArgumentBuilder<S, ?> argument) {
        children.add(argument);
        return getThis();
    }

    public Command<S> getCommand() {
        return command;
    }

    /** The child literal with this name, or null. */
    public ArgumentBuilder<S, ?> child(String name) {
        for (ArgumentBuilder<S, ?> c : children) {
            if (c instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(name)) {
                return c;
            }
        }
        return null;
    }
}
