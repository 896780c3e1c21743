// Stand-in host: the console program that loads the mod as Forge does and plays a small server with one local client.
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Reads one verb a line (see the README) and prints what each player is shown as "[name] text".
 * A Host works in one game directory (config/, world/); the mod itself is loaded once per JVM.
 */
public final class Host {
    private static final List<String> MOD_IDS = new ArrayList<>();

    public final Path gameDir;
    public final MinecraftServer server;
    // What the local client was last seen to hold; null until it is told after being bound.
    private Long lastBalance;
    private Integer lastMailbox;

    public Host(Path gameDir) {
        this.gameDir = gameDir;
        loadMods();
        net.minecraft.client.Minecraft.m_91087_().unbind();
        ModLoadingContext.get().loadConfigs(gameDir.resolve("config"));
        server = new MinecraftServer(gameDir.resolve("world"));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.dispatcher, new net.minecraft.commands.CommandBuildContext() {}));
        Hooks.clientPacketHandled = this::showClientChanges;
        Hooks.menuOpened = (player, menu, title) -> {
            if (isLocal(player)) SimpleChannel.whileClientHandles(() -> ClientMenus.open(player, menu, title));
        };
        Hooks.menuClosed = player -> {
            if (isLocal(player)) ClientMenus.closed();
        };
    }

    public static void main(String[] args) throws IOException {
        Host host = new Host(Paths.get(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!host.run(line)) return;
        }
        host.stop();
    }

    // ---- loading the mod as Forge does ----

    private static synchronized void loadMods() {
        if (!MOD_IDS.isEmpty()) return;
        List<Class<?>> classes = scanModClasses();
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod == null) continue;
            ModLoadingContext.get().setActiveMod(mod.value());
            try {
                c.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not construct mod " + mod.value(), e);
            }
            MOD_IDS.add(mod.value());
        }
        // One RegisterEvent is posted, before any @EventBusSubscriber class is registered below,
        // so handlers in those classes never see it here; Forge adds such classes to the buses
        // while it constructs each mod, ahead of registration.
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterEvent());
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null) continue;
            // The annotation's dist and modid are not read, so client-only subscribers are
            // registered as well; Forge skips a subscriber whose dist does not match the running
            // side.
            if (sub.bus() == Mod.EventBusSubscriber.Bus.MOD) FMLJavaModLoadingContext.get().getModEventBus().register(c);
            else MinecraftForge.EVENT_BUS.register(c);
        }
        // Only client setup is posted; Forge posts FMLCommonSetupEvent before it, so handlers of
        // that event never run in this host.
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLClientSetupEvent());
    }

    /** Every class under the class-path folders that hold a META-INF/mods.toml, as Forge scans a mod file. */
    private static List<Class<?>> scanModClasses() {
        List<Class<?>> found = new ArrayList<>();
        try {
            for (URL url : Collections.list(Host.class.getClassLoader().getResources("META-INF/mods.toml"))) {
                if (!"file".equals(url.getProtocol())) continue;
                Path root = Paths.get(url.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path p : (Iterable<Path>) files::iterator) {
                        String rel = root.relativize(p).toString().replace('\\', '/');
                        if (!rel.endsWith(".class") || rel.startsWith("standin/")) continue;
                        String name = rel.substring(0, rel.length() - 6).replace('/', '.');
                        try {
                            // Each class is loaded without being initialized to read its
                            // annotations, and one that fails to link is passed over; Forge reads
                            // annotations from the class files and would still find it.
                            Class<?> c = Class.forName(name, false, Host.class.getClassLoader());
                            if (c.isAnnotationPresent(Mod.class) || c.isAnnotationPresent(Mod.EventBusSubscriber.class)) found.add(c);
                        } catch (LinkageError | ClassNotFoundException ignored) {
                            // a class that cannot load here carries no annotation the host needs
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not scan the mod's classes", e);
        }
        found.sort((a, b) -> a.getName().compareTo(b.getName()));
        return found;
    }

    // ---- the verbs ----

    /** Runs one line; false once the host has stopped. */
    public boolean run(String line) {
        try {
            return runLine(line.strip());
        } finally {
            SimpleChannel.flushToServer();
        }
    }

    private boolean runLine(String line) {
        if (line.isEmpty() || line.startsWith("#")) return true;
        String[] w = line.split("\\s+");
        try {
            if (line.startsWith("/")) {
                command(server.createCommandSourceStack(), line.substring(1));
                return true;
            }
            switch (w[0]) {
                case "join" -> join(w[1]);
                case "leave" -> leave(player(w[1]));
                case "op" -> op(w[1]);
                case "give" -> give(player(w[1]), w[2], w.length > 3 ? Integer.parseInt(w[3]) : 1);
                case "hold" -> player(w[1]).m_150109_().selected = Integer.parseInt(w[2]);
                case "inv" -> inventory(player(w[1]));
                case "use" -> use(player(w[1]));
                case "tooltip" -> tooltip(player(w[1]));
                case "kill" -> kill(player(w[1]), w.length > 2 ? player(w[2]) : null);
                case "killmob" -> killMob(player(w[1]), w[2]);
                case "gamerule" -> gamerule(w[1], w[2]);
                case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                case "client" -> bindClient(player(w[1]));
                case "stop" -> {
                    stop();
                    return false;
                }
                default -> {
                    if (!ClientMenus.verb(line, w)) {
                        if (w.length > 1 && w[1].startsWith("/")) {
                            command(player(w[0]).createCommandSourceStack(), line.substring(line.indexOf('/') + 1));
                        } else {
                            Console.show("server", "Unknown verb: " + w[0]);
                        }
                    }
                }
            }
        } catch (HostError | ArrayIndexOutOfBoundsException | NumberFormatException e) {
            Console.show("server", e instanceof HostError ? e.getMessage() : "Bad line: " + line);
        }
        return true;
    }

    private static final class HostError extends RuntimeException {
        HostError(String message) {
            super(message);
        }
    }

    public ServerPlayer player(String name) {
        ServerPlayer p = server.m_6846_().m_11255_(name);
        if (p == null) throw new HostError(name + " is not online");
        return p;
    }

    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private Path playerFile(UUID id) {
        return server.getWorldDir().resolve("playerdata").resolve(id + ".dat");
    }

    public ServerPlayer join(String name) {
        if (server.m_6846_().m_11255_(name) != null) throw new HostError(name + " is already online");
        GameProfile profile = new GameProfile(offlineUuid(name), name);
        ServerPlayer player = new ServerPlayer(server, profile);
        Path file = playerFile(profile.getId());
        if (Files.exists(file)) {
            try {
                player.loadData(NbtIo.readCompressed(file));
            } catch (IOException e) {
                throw new HostError("Could not read " + file + ": " + e.getMessage());
            }
        }
        server.m_129927_().add(profile);
        server.m_6846_().add(player);
        Console.show("server", name + " joined the game");
        if (net.minecraft.client.Minecraft.m_91087_().serverPlayer == null) bindClient(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    private void savePlayer(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();
        player.saveData(tag);
        try {
            Files.createDirectories(playerFile(player.m_20148_()).getParent());
            NbtIo.writeCompressed(tag, playerFile(player.m_20148_()));
        } catch (IOException e) {
            throw new HostError("Could not save " + player.m_36316_().getName() + ": " + e.getMessage());
        }
    }

    public void leave(ServerPlayer player) {
        if (player.f_36096_ != null) player.closeContainer();
        savePlayer(player);
        server.m_6846_().remove(player);
        if (isLocal(player)) net.minecraft.client.Minecraft.m_91087_().unbind();
        Console.show("server", player.m_36316_().getName() + " left the game");
    }

    private void op(String name) {
        ServerPlayer online = server.m_6846_().m_11255_(name);
        server.m_6846_().op(online != null ? online.m_20148_() : offlineUuid(name));
        Console.show("server", "Made " + name + " a server operator");
    }

    private void command(CommandSourceStack source, String command) {
        try {
            server.dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
        }
    }

    private void give(ServerPlayer player, String id, int count) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        if (item == null || item == net.minecraft.world.item.Items.f_41852_) throw new HostError("Unknown item " + id);
        ItemStack stack = new ItemStack(item, count);
        String name = stack.m_41786_().getString();
        if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        Console.show("server", "Gave " + count + " x " + name + " to " + player.m_36316_().getName());
    }

    private void inventory(ServerPlayer player) {
        var inv = player.m_150109_();
        StringBuilder sb = new StringBuilder("(inventory)");
        for (int i = 0; i < inv.f_35974_.size(); i++) {
            ItemStack s = inv.f_35974_.get(i);
            if (!s.m_41619_()) sb.append(" ").append(i).append(i == inv.selected ? "*" : "").append(":")
                    .append(s.m_41613_()).append(" ").append(ForgeRegistries.ITEMS.getKey(s.m_41720_())).append(s.m_41782_() ? s.m_41783_() : "");
        }
        Console.show(player.m_36316_().getName(), sb.toString());
    }

    private void use(ServerPlayer player) {
        ItemStack held = player.m_21205_();
        held.m_41720_().m_7203_(player.m_9236_(), player, InteractionHand.MAIN_HAND);
    }

    private void tooltip(ServerPlayer player) {
        ItemStack held = player.m_21205_();
        List<Component> lines = new ArrayList<>();
        lines.add(held.m_41786_());
        held.m_41720_().m_7373_(held, player.m_9236_(), lines, new net.minecraft.world.item.TooltipFlag() {});
        for (Component c : lines) Console.show(player.m_36316_().getName(), "(tooltip) " + c.getString());
    }

    private void kill(ServerPlayer victim, ServerPlayer killer) {
        Console.show("server", victim.m_36316_().getName() + (killer == null ? " died" : " was slain by " + killer.m_36316_().getName()));
        // Only the Forge death event is posted: no damage is dealt and the victim stays in the
        // player list, unlike a real death.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(victim, new DamageSource(killer)));
    }

    private void killMob(ServerPlayer killer, String id) {
        ResourceLocation key = new ResourceLocation(id);
        EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(key);
        if (type == null || !BuiltInRegistries.f_256780_.m_7981_(type).equals(key) || type == EntityType.PLAYER) {
            throw new HostError("Unknown mob " + id);
        }
        Mob mob = new Mob(type, killer.m_9236_());
        Console.show("server", killer.m_36316_().getName() + " killed " + mob.m_7755_().getString());
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(mob, new DamageSource(killer)));
    }

    private void gamerule(String rule, String value) {
        // Only keepInventory is handled; the game has many other game rules.
        if (!rule.equals("keepInventory")) throw new HostError("Unknown game rule " + rule);
        server.m_129783_().m_46469_().setBoolean(GameRules.f_46133_, Boolean.parseBoolean(value));
        Console.show("server", "Gamerule keepInventory is now set to: " + Boolean.parseBoolean(value));
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
            server.m_129783_().tickTime();
            for (ServerPlayer p : new ArrayList<>(server.m_6846_().m_11314_())) {
                if (p.f_36096_ != null && !p.f_36096_.m_6875_(p)) p.closeContainer();
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
            ScreenDriver.tick();
            SimpleChannel.flushToServer();
        }
    }

    // ---- the local client ----

    private static boolean isLocal(Entity player) {
        ServerPlayer bound = net.minecraft.client.Minecraft.m_91087_().serverPlayer;
        return bound != null && bound.m_20148_().equals(player.m_20148_());
    }

    private void bindClient(ServerPlayer player) {
        net.minecraft.client.Minecraft.m_91087_().bind(player);
        lastBalance = null;
        lastMailbox = null;
        Console.show("server", "The local client is now " + player.m_36316_().getName());
    }

    /** Prints the local client's balance and mailbox count when a packet changed them. */
    private void showClientChanges(Object msg) {
        ServerPlayer bound = net.minecraft.client.Minecraft.m_91087_().serverPlayer;
        if (bound == null) return;
        String name = bound.m_36316_().getName();
        long balance = com.jalvedex.econmc.client.ClientState.getBalance();
        int mailbox = com.jalvedex.econmc.client.ClientState.getMailboxCount();
        if (lastBalance == null ? msg instanceof com.jalvedex.econmc.net.S2CBalanceSync : balance != lastBalance) {
            Console.show(name, "(client) balance " + balance);
            lastBalance = balance;
        }
        if (lastMailbox == null ? msg instanceof com.jalvedex.econmc.net.S2CMailboxStatus : mailbox != lastMailbox) {
            Console.show(name, "(client) mailbox " + mailbox);
            lastMailbox = mailbox;
        }
    }

    public void stop() {
        for (ServerPlayer p : new ArrayList<>(server.m_6846_().m_11314_())) leave(p);
        server.m_129783_().m_8895_().save();
        Console.show("server", "Stopped; the world is saved");
    }
}
