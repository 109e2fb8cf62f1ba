// Stand-in for Minecraft 26.2's class of this name: the client's state, set up by the host runner.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.debug.DebugScreenOverlay;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.Entity;

public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public final Gui gui = new Gui();
    public final Options options;
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();

    private final Path gameDir;
    private final Window window = new Window();
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ClientPacketListener connection;
    private IntegratedServer singleplayerServer;
    private ServerData currentServer;
    private Entity cameraEntity;
    private boolean paused;

    public Minecraft(Path gameDir) {
        this.gameDir = gameDir;
        this.options = new Options(gameDir);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Path gameDir() {
        return gameDir;
    }

    /** Queues a task for the next tick (safe from any thread). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the tasks queued so far; tasks they queue wait for the next call. */
    public void runTasks() {
        for (int n = tasks.size(); n > 0; n--) {
            Runnable task = tasks.poll();
            if (task == null) break;
            task.run();
        }
    }

    public Window getWindow() {
        return window;
    }

    /** Paused when set so, or, in singleplayer, while a pausing screen is open. */
    public boolean isPaused() {
        return paused || (singleplayerServer != null && gui.screen() != null && gui.screen().isPauseScreen());
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    public Entity getCameraEntity() {
        return cameraEntity != null ? cameraEntity : player;
    }

    public void setCameraEntity(Entity entity) {
        this.cameraEntity = entity;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setSingleplayerServer(IntegratedServer server) {
        this.singleplayerServer = server;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public void setCurrentServer(ServerData server) {
        this.currentServer = server;
    }
}
