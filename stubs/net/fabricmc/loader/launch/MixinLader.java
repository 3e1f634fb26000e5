// Stand-in for the host (Fabric Loader): the game class loader; loads the game and the mods itself and passes each class's bytes through sponge-mixin.
package net.fabricmc.loader.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Every class of the class path is loaded here (and goes through Mixin) except the JDK, the
 * libraries and this loader's own Mixin host classes (net.fabricmc.loader.launch.Mixin*), which
 * the parent loads. Resources come from the parent. Mixin is global, so there is one MixinLader
 * per JVM: {@link #lader()}.
 */
public final class MixinLader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    /** Loaded by the parent: JDK, libraries, and the host's Mixin service (this package, "Mixin*"). */
    private static final String[] ELTERN = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.xml.", "org.w3c.",
        "org.spongepowered.", "org.objectweb.asm.", "org.slf4j.", "com.google.", "org.joml.", "org.lwjgl.",
        "org.jetbrains.", "org.intellij.", "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.apache.maven.",
        "net.fabricmc.loader.launch.Mixin",
    };
    /** Classes Mixin generates (e.g. argument bundles) are asked of the transformer. */
    private static final String ERZEUGT = "org.spongepowered.asm.synthetic.";

    private static MixinLader einziger;
    private static IMixinTransformer umformer;

    private final Set<String> gesperrt = ConcurrentHashMap.newKeySet();
    private final Map<String, ProtectionDomain> bereiche = new ConcurrentHashMap<>();

    /** Starts Mixin (once per JVM) for this loader. A second MixinLader in the same JVM is refused. */
    public MixinLader(ClassLoader eltern) {
        super("mixin", eltern);
        synchronized (MixinLader.class) {
            if (einziger != null) {
                throw new IllegalStateException("Mixin ist global: nur ein MixinLader je JVM (MixinLader.lader())");
            }
            umformer = mixinStarten(this);
            einziger = this;
        }
    }

    /** The loader of this JVM; made (and Mixin started) on the first call, with this class's loader as parent. */
    public static synchronized MixinLader lader() {
        if (einziger == null) new MixinLader(MixinLader.class.getClassLoader());
        return einziger;
    }

    /**
     * Loads the main class through the loader (so it and everything it uses is transformed) and
     * calls its public static void main(String[]). The thread's context loader becomes the loader.
     */
    public static void starte(String hauptklasse, String[] args) throws Exception {
        MixinLader lader = lader();
        Thread.currentThread().setContextClassLoader(lader);
        Method main = Class.forName(hauptklasse, true, lader).getMethod("main", String[].class);
        try {
            main.invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Exception x) throw x;
            if (e.getCause() instanceof Error x) throw x;
            throw e;
        }
    }

    private static IMixinTransformer mixinStarten(MixinLader lader) {
        // The global property service has no such switch; it is registered in META-INF/services.
        System.setProperty("mixin.service", MixinDienst.class.getName());
        MixinDienst.lader = lader;
        MixinBootstrap.init();
        if (!(MixinService.getService() instanceof MixinDienst dienst)) {
            throw new IllegalStateException("Mixin laeuft schon mit einem anderen Dienst: " + MixinService.getService().getName());
        }
        for (String config : mixinConfigs(lader)) Mixins.addConfiguration(config);
        dienst.gehe(MixinEnvironment.Phase.INIT);
        dienst.gehe(MixinEnvironment.Phase.DEFAULT);
        return dienst.umformer();
    }

    /** The fabric.mod.json of every mod on the class path. */
    public static List<JsonObject> mods(ClassLoader lader) {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL ort : Collections.list(lader.getResources("fabric.mod.json"))) {
                try (Reader r = new InputStreamReader(ort.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(r).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("fabric.mod.json nicht lesbar", e);
        }
        return mods;
    }

    /** The "mixins" of every mod (a name, or {config, environment}; server-only ones skipped). */
    static List<String> mixinConfigs(ClassLoader lader) {
        Set<String> configs = new LinkedHashSet<>();
        for (JsonObject mod : mods(lader)) {
            JsonElement mixins = mod.get("mixins");
            if (mixins == null || !mixins.isJsonArray()) continue;
            for (JsonElement e : mixins.getAsJsonArray()) {
                if (e.isJsonPrimitive()) {
                    configs.add(e.getAsString());
                } else if (e.isJsonObject()) {
                    JsonObject o = e.getAsJsonObject();
                    String umgebung = o.has("environment") ? o.get("environment").getAsString() : "*";
                    if (!umgebung.equals("server")) configs.add(o.get("config").getAsString());
                }
            }
        }
        return new ArrayList<>(configs);
    }

    // ---- loading ----

    private static boolean vomElternteil(String name) {
        if (name.startsWith(ERZEUGT)) return false;
        for (String p : ELTERN) if (name.startsWith(p)) return true;
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean aufloesen) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null && !vomElternteil(name)) c = selbstLaden(name);
            if (c == null) return super.loadClass(name, aufloesen);
            if (aufloesen) resolveClass(c);
            return c;
        }
    }

    /** Defines the class from its bytes after Mixin; null when the class file is not ours (then the parent is asked). */
    private Class<?> selbstLaden(String name) throws ClassNotFoundException {
        if (gesperrt.contains(name)) throw new ClassNotFoundException(name + " darf nicht geladen werden (Mixin)");
        URL ort = getParent().getResource(pfad(name));
        if (ort != null && ort.getProtocol().equals("jrt")) return null;
        byte[] roh = ort != null ? lies(ort, name) : null;
        byte[] fertig = umformer.transformClassBytes(name, name, roh);
        if (fertig == null) return null;
        return defineClass(name, fertig, 0, fertig.length, ort != null ? bereich(ort, name) : null);
    }

    /** One protection domain per class path entry (directory or jar), as a normal class path loader gives. */
    private ProtectionDomain bereich(URL ort, String name) {
        String s = ort.toString();
        String wurzel = s.substring(0, s.length() - pfad(name).length());
        if (wurzel.startsWith("jar:") && wurzel.endsWith("!/")) wurzel = wurzel.substring(4, wurzel.length() - 2);
        return bereiche.computeIfAbsent(wurzel, w -> {
            try {
                return new ProtectionDomain(new CodeSource(new URL(w), (Certificate[]) null), null, this, null);
            } catch (MalformedURLException e) {
                return null;
            }
        });
    }

    private static String pfad(String name) {
        return name.replace('.', '/') + ".class";
    }

    private static byte[] lies(URL ort, String name) throws ClassNotFoundException {
        try (InputStream in = ort.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    // ---- for MixinDienst ----

    /** The class file as it is on the class path (JDK classes too), or null. */
    byte[] rohBytes(String name) throws IOException {
        try (InputStream in = getParent().getResourceAsStream(pfad(name))) {
            return in != null ? in.readAllBytes() : null;
        }
    }

    /** Mixin marks mixin classes (and broken targets) as not loadable. */
    void sperre(String name) {
        gesperrt.add(name);
    }

    boolean geladen(String name) {
        return findLoadedClass(name) != null;
    }
}
