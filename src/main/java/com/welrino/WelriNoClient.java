/*
 * Sets up the client side of the mod and runs its per-tick work. Startup initializes stats,
 * settings, config and playtime, configures the announcement channel with optional bundled
 * properties, attaches three HUD layers, registers two keys, and hooks the tick, shutdown and
 * command events. The /raven and /daynight commands only set static request flags, and tick, run
 * at the end of each client tick, opens the matching screen once no screen is showing. Tick also
 * counts in-world ticks to time the one-time announcement refresh, the automatic tour and new-step
 * hints, and reports config and key problems once per client run.
 */
package com.welrino;

import com.welrino.config.Category;
import com.welrino.config.ConfigManager;
import com.welrino.config.S;
import com.welrino.config.Settings;
import com.welrino.gui.AnnouncementState;
import com.welrino.gui.DayNightKeys;
import com.welrino.gui.MainScreen;
import com.welrino.gui.TourScreen;
import com.welrino.gui.Tutorial;
import com.welrino.gui.TutorialPage;
import com.welrino.hud.NotificationOverlay;
import com.welrino.hud.PlaytimeHudElement;
import com.welrino.logic.CountdownState;
import com.welrino.logic.Events;
import com.welrino.logic.Notifications;
import com.welrino.logic.Playtime;
import com.welrino.logic.Stats;
import com.welrino.map.MapScanner;
import com.welrino.map.MinimapHud;
import com.welrino.net.AnnouncementChannel;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class WelriNoClient implements ClientModInitializer {
    /**
     * Namespace for the key category and HUD element identifiers; ModVersion also looks up the mod
     * container by this id.
     */
    public static final String MOD_ID = "daynight_countdown";

    /** Key category shown in the controls screen. */
    public static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath(MOD_ID, "main"));

    /**
     * GLFW key code for J, the default menu key.
     */
    private static final int KEY_J = 74;

    /**
     * These request flags are set by command handlers and cleared by tick only when no screen is
     * open, so each request waits until the screen is free.
     */
    private static boolean openMenuNextTick;
    /**
     * Never reset, so the startup report of config errors, warnings and key conflicts fires once
     * per client run, not once per world.
     */
    private static boolean startupMessageShown;
    private static boolean openMapNextTick;
    private static boolean openTutorialNextTick;
    private static boolean openNewsNextTick;
    private static boolean openAnnNextTick;
    private static boolean openTourNextTick;
    /**
     * Counts consecutive ticks with both a level and a player; it drops back to 0 whenever either
     * is null and drives the 60-tick announcement refresh and the 40- and 100-tick tutorial
     * checks.
     */
    private static int inWorldTicks;
    /**
     * Both flags stay true once set, so the announcement refresh and its notice each happen at
     * most once per client run.
     */
    private static boolean announcementsLoaded;
    private static boolean announcementNoteShown;

    @Override
    public void onInitializeClient() {
        // Stats, settings, config and playtime are initialized before the announcement channel is
        // built; config and playtime both use the loader's config directory.
        Stats.init();
        S.init();
        ConfigManager.init(FabricLoader.getInstance().getConfigDir());
        Playtime.init(FabricLoader.getInstance().getConfigDir());

        // The channel is given an executor that hands each task to the client's own task queue.
        AnnouncementChannel channel = new AnnouncementChannel(task -> Minecraft.getInstance().execute(task));
        Properties bundledRepo = new Properties();
        try (InputStream in = WelriNoClient.class.getResourceAsStream(
                "/assets/daynight_countdown/content/announcements.properties")) {
            // A missing resource yields a null stream, leaving the bundled properties empty.
            if (in != null) {
                bundledRepo.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException ignored) {
            // The bundled properties are optional; the channel is configured without them.
        }
        channel.configure(ConfigManager.dataDir(), bundledRepo);
        AnnouncementState.setChannel(channel);

        // The notification and minimap layers are drawn before vanilla chat, the playtime element
        // after mount health.
        HudElementRegistry.attachElementBefore(
                VanillaHudElements.CHAT,
                Identifier.fromNamespaceAndPath(MOD_ID, "notifications"),
                NotificationOverlay::extract);

        HudElementRegistry.attachElementAfter(
                VanillaHudElements.MOUNT_HEALTH,
                Identifier.fromNamespaceAndPath(MOD_ID, "playtime_hud"),
                PlaytimeHudElement::extract);

        HudElementRegistry.attachElementBefore(
                VanillaHudElements.CHAT,
                Identifier.fromNamespaceAndPath(MOD_ID, "minimap"),
                MinimapHud::extract);

        // Both keys are stored in DayNightKeys so tick and the conflict check can read them; the
        // menu defaults to J, the minimap to DayNightKeys.DEFAULT_MINIMAP.
        DayNightKeys.MENU = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.daynight_countdown.settings", InputConstants.Type.KEYSYM, KEY_J, CATEGORY));
        DayNightKeys.MINIMAP = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.daynight_countdown.minimap", InputConstants.Type.KEYSYM, DayNightKeys.DEFAULT_MINIMAP, CATEGORY));

        ClientTickEvents.END_CLIENT_TICK.register(WelriNoClient::tick);
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            // Playtime is saved and the map scanner closed on every shutdown, whatever the
            // settings state.
            Playtime.save();
            MapScanner.close();
            // Only save when the settings are not marked dirty.
            if (!Settings.isDirty()) {
                ConfigManager.save();
            }
        });
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            // Both root names get the same command tree; bare /raven and /raven menu queue the
            // menu only when COMMAND is on or MENU_KEY is off.
            for (String name : new String[] {"raven", "daynight"}) {
                dispatcher.register(ClientCommands.literal(name)
                        .executes(ctx -> {
                            if (S.COMMAND.on() || !S.MENU_KEY.on()) {
                                openMenuNextTick = true;
                            }
                            return 1;
                        })
                        .then(ClientCommands.literal("hud")
                                .executes(ctx -> {
                                    // Either flag being on hides both; only when both are off are
                                    // both shown. With the playtime HUD on and the countdown off,
                                    // show is false and both end off.
                                    boolean show = !(S.PH_ENABLED.on() || S.COUNTDOWN.on());
                                    S.PH_ENABLED.set(show);
                                    S.COUNTDOWN.set(show);
                                    // Unlike the other subcommands, which only queue a screen,
                                    // this one changes settings and saves at once.
                                    ConfigManager.save();
                                    ctx.getSource().sendFeedback(
                                            Component.translatable(show ? "dnc.cmd.hud_on" : "dnc.cmd.hud_off"));
                                    return 1;
                                }))
                        .then(ClientCommands.literal("map")
                                .executes(ctx -> {
                                    openMapNextTick = true;
                                    return 1;
                                }))
                        .then(ClientCommands.literal("news")
                                .executes(ctx -> {
                                    openNewsNextTick = true;
                                    return 1;
                                }))
                        .then(ClientCommands.literal("announcements")
                                .executes(ctx -> {
                                    openAnnNextTick = true;
                                    return 1;
                                }))
                        .then(ClientCommands.literal("tutorial")
                                .executes(ctx -> {
                                    openTutorialNextTick = true;
                                    return 1;
                                }))
                        .then(ClientCommands.literal("tour")
                                .executes(ctx -> {
                                    openTourNextTick = true;
                                    return 1;
                                }))
                        .then(ClientCommands.literal("menu")
                                .executes(ctx -> {
                                    if (S.COMMAND.on() || !S.MENU_KEY.on()) {
                                        openMenuNextTick = true;
                                    }
                                    return 1;
                                })));
            }
        });
    }

    /**
     * Updates playtime, countdown, events and map scanning first, then handles one-shot notices,
     * key presses, queued screens and tutorial prompts, in that order.
     */
    private static void tick(Minecraft client) {
        Playtime.tick(client);
        CountdownState.tick(client);
        Events.tick(client);
        MapScanner.tick(client);

        // Report config problems and key conflicts once, when a world is first present.
        if (client.level != null && !startupMessageShown) {
            startupMessageShown = true;
            // A config error takes precedence; the warning count is reported only when there was
            // no error.
            if (ConfigManager.lastError() != null) {
                Notifications.system(
                        Notifications.Kind.ERROR,
                        I18n.get("dnc.note.config_error_title"),
                        I18n.get("dnc.note.config_error_text"));
            } else if (!ConfigManager.warnings().isEmpty()) {
                Notifications.system(
                        Notifications.Kind.WARNING,
                        I18n.get("dnc.note.config_warning_title"),
                        I18n.get("dnc.note.invalid_values", ConfigManager.warnings().size()));
            }
            List<String> conflicts = DayNightKeys.conflicts();
            // The key conflict notice is independent of the config report and can appear alongside
            // it.
            if (S.KEY_CONFLICT_WARN.on() && !conflicts.isEmpty()) {
                Notifications.system(
                        Notifications.Kind.WARNING,
                        I18n.get("dnc.note.key_conflict_title"),
                        I18n.get("dnc.note.key_conflict_text", DayNightKeys.boundKeyName(), String.join(", ", conflicts)));
            }
        }

        // Every queued press is drained even while a screen is open, so presses made inside a menu
        // are dropped rather than opening the menu later.
        while (DayNightKeys.MENU.consumeClick()) {
            if (client.gui.screen() != null) {
                continue;
            }
            if (S.MENU_KEY.on()) {
                client.gui.setScreen(new MainScreen());
            } else {
                Notifications.system(
                        Notifications.Kind.INFO,
                        I18n.get("dnc.note.menu_off_title"),
                        I18n.get("dnc.note.menu_off_text"));
            }
        }
        if (openMenuNextTick && client.gui.screen() == null) {
            openMenuNextTick = false;
            client.gui.setScreen(new MainScreen());
        }
        // Minimap presses are drained the same way and toggle only with no screen open and a level
        // loaded.
        while (DayNightKeys.MINIMAP.consumeClick()) {
            if (client.gui.screen() == null && client.level != null) {
                // Save the toggle only if the settings were not already dirty.
                boolean wasDirty = Settings.isDirty();
                S.MM_ENABLED.set(!S.MM_ENABLED.on());
                if (!wasDirty) {
                    ConfigManager.save();
                }
                Notifications.system(Notifications.Kind.INFO, I18n.get("dnc.map.toggle_title"),
                        I18n.get(S.MM_ENABLED.on() ? "dnc.map.toggle_on" : "dnc.map.toggle_off"));
            }
        }

        // Each queued screen opens only if no screen is showing, so once one opens this tick the
        // later requests wait for a later free tick.
        if (openMapNextTick && client.gui.screen() == null) {
            openMapNextTick = false;
            client.gui.setScreen(new MainScreen(Category.MAP));
        }

        if (openNewsNextTick && client.gui.screen() == null) {
            openNewsNextTick = false;
            client.gui.setScreen(new MainScreen(Category.NEWS));
        }
        if (openAnnNextTick && client.gui.screen() == null) {
            openAnnNextTick = false;
            client.gui.setScreen(new MainScreen(Category.ANNOUNCEMENTS));
        }
        if (openTutorialNextTick && client.gui.screen() == null) {
            openTutorialNextTick = false;
            TutorialPage.resetJump();
            client.gui.setScreen(new MainScreen(Category.TUTORIAL));
        }

        AnnouncementChannel ann = AnnouncementState.channel();
        // Refresh the announcements once, three seconds after entering a world.
        if (inWorldTicks == 60 && !announcementsLoaded) {
            announcementsLoaded = true;
            ann.refresh();
            // Access is checked only when the channel holds a token.
            if (ann.hasToken()) {
                ann.checkAccess(null);
            }
        }
        // One notice per session, once the channel has finished and reports OK.
        if (announcementsLoaded && !announcementNoteShown && !ann.busy()
                && ann.status() == AnnouncementChannel.Status.OK) {
            announcementNoteShown = true;
            int unread = AnnouncementState.unread();
            // With exactly one unread item the text is the title of the first listed announcement
            // not in the read set, or empty if none matches; with more, a count is shown.
            if (unread > 0) {
                Notifications.system(Notifications.Kind.INFO, I18n.get("dnc.ann.title"),
                        unread == 1
                                ? ann.list().stream().filter(a -> !AnnouncementState.read().contains(a.id()))
                                        .findFirst().map(a -> a.title()).orElse("")
                                : I18n.get("dnc.ann.note_many", unread));
            }
        }
        if (openTourNextTick && client.gui.screen() == null) {
            openTourNextTick = false;
            client.gui.setScreen(new TourScreen());
        }
        inWorldTicks = client.level == null || client.player == null ? 0 : inWorldTicks + 1;
        // After 40 in-world ticks with no screen open the tour opens on its own, and every
        // tutorial page id is marked done at the same moment.
        if (inWorldTicks > 40 && client.gui.screen() == null && Tutorial.shouldAutoShow()) {
            Tutorial.autoShown();
            Tutorial.markDone(TutorialPage.ids());
            client.gui.setScreen(new TourScreen());
        }
        // After 100 ticks a finished tutorial may hint at steps not yet hinted; hintShown runs
        // even when the list comes back empty and no notice is shown.
        if (inWorldTicks > 100 && client.gui.screen() == null && Tutorial.done()
                && Tutorial.shouldHintNewSteps()) {
            Tutorial.hintShown();
            List<String> fresh = Tutorial.unhintedNewStepTitles();
            if (!fresh.isEmpty()) {
                Notifications.system(
                        Notifications.Kind.INFO,
                        I18n.get("dnc.tut.hint_title"),
                        I18n.get("dnc.tut.hint_text", String.join(", ", fresh), DayNightKeys.boundKeyName()));
            }
        }
    }
}
