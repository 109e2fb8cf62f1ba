// Stand-in for Minecraft 26.2's class of this name: only the members the mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

/**
 * Makes each sound as a bare event with the default namespace, wrapped in a lambda holder where
 * needed, not taken from the game's sound registry.
 */
public class SoundEvents {
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_CHIME = ref(of("block.note_block.chime"));
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_FLUTE = ref(of("block.note_block.flute"));
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_HARP = ref(of("block.note_block.harp"));
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_PLING = ref(of("block.note_block.pling"));
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_XYLOPHONE = ref(of("block.note_block.xylophone"));
    public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK = ref(of("ui.button.click"));
    public static final SoundEvent AMETHYST_BLOCK_CHIME = of("block.amethyst_block.chime");
    public static final SoundEvent BELL_BLOCK = of("block.bell.use");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = of("entity.experience_orb.pickup");
    public static final SoundEvent PLAYER_LEVELUP = of("entity.player.levelup");

    private static Holder.Reference<SoundEvent> ref(SoundEvent event) {
        return () -> event;
    }

    private static SoundEvent of(String path) {
        return new SoundEvent(Identifier.withDefaultNamespace(path));
    }
}
