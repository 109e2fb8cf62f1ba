// Stand-in for Brigadier's interface of this name: only the members the mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

public interface Command<S> {
    int run(CommandContext<S> context);
}
