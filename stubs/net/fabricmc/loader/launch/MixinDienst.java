// Stand-in for the host (Fabric Loader): the service sponge-mixin asks its host for: class bytes, classes, side CLIENT, phases, logging.
package net.fabricmc.loader.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

/**
 * Mixin creates this itself (named by the system property "mixin.service", set by MixinLader) and
 * keeps the one instance. It works on the one MixinLader of the JVM.
 */
public final class MixinDienst extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider, IClassTracker {
    /** Set by MixinLader before Mixin starts. */
    static volatile MixinLader lader;

    private IConsumer<MixinEnvironment.Phase> phasenwechsel;

    private static MixinLader lader() {
        if (lader == null) throw new IllegalStateException("MixinDienst ohne MixinLader");
        return lader;
    }

    @Override
    public String getName() { return "Fabric host stand-in"; }

    @Override
    public boolean isValid() { return true; }

    @Override
    public IClassProvider getClassProvider() { return this; }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() { return this; }

    @Override
    public ITransformerProvider getTransformerProvider() { return null; }

    @Override
    public IClassTracker getClassTracker() { return this; }

    @Override
    public IMixinAuditTrail getAuditTrail() { return null; }

    /** Only the agent that names the side. */
    @Override
    public Collection<String> getPlatformAgents() { return List.of(Seite.class.getName()); }

    @Override
    public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual("fabric-stand-in"); }

    @Override
    public InputStream getResourceAsStream(String name) { return lader().getResourceAsStream(name); }

    @Override
    public MixinEnvironment.CompatibilityLevel getMinCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_8; }

    @Override
    public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_17; }

    @Override
    protected ILogger createLogger(String name) { return new Protokoll(name); }

    // ---- phases: Mixin hands the service the means to move on (MixinEnvironment.init) ----

    @Override
    public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> wechsel) {
        super.wire(phase, wechsel);
        this.phasenwechsel = wechsel;
    }

    @Override
    public void unwire() {
        super.unwire();
        this.phasenwechsel = null;
    }

    /** Goes on to the phase (INIT, then DEFAULT, where the configs of the mods apply). */
    void gehe(MixinEnvironment.Phase phase) {
        if (phasenwechsel == null) throw new IllegalStateException("Mixin hat keinen Phasenwechsel angeboten");
        phasenwechsel.accept(phase);
    }

    /** The transformer from the factory Mixin offered at its start; call once. */
    IMixinTransformer umformer() {
        IMixinTransformerFactory fabrik = getInternal(IMixinTransformerFactory.class);
        if (fabrik == null) throw new IllegalStateException("Mixin hat keine IMixinTransformerFactory angeboten");
        return fabrik.createTransformer();
    }

    // ---- IClassProvider ----

    @Override
    @Deprecated
    public URL[] getClassPath() { return new URL[0]; }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, lader());
    }

    @Override
    public Class<?> findClass(String name, boolean initialisieren) throws ClassNotFoundException {
        return Class.forName(name, initialisieren, lader());
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialisieren) throws ClassNotFoundException {
        return Class.forName(name, initialisieren, MixinDienst.class.getClassLoader());
    }

    // ---- IClassBytecodeProvider: the untransformed bytes as the loader sees them ----

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean umformen) throws ClassNotFoundException, IOException {
        return getClassNode(name, umformen, 0);
    }

    /** There are no other transformers in this host, so umformen changes nothing. */
    @Override
    public ClassNode getClassNode(String name, boolean umformen, int leseFlags) throws ClassNotFoundException, IOException {
        // This stub ignores the umformen flag. Fabric Loader's service uses that flag to choose
        // between the class bytes after its own pre-Mixin transforms and the raw bytes.
        byte[] bytes = lader().rohBytes(name.replace('/', '.'));
        if (bytes == null) throw new ClassNotFoundException(name);
        ClassNode knoten = new ClassNode();
        new ClassReader(bytes).accept(knoten, leseFlags);
        return knoten;
    }

    // ---- IClassTracker ----

    @Override
    public void registerInvalidClass(String name) { lader().sperre(name.replace('/', '.')); }

    @Override
    public boolean isClassLoaded(String name) { return lader().geladen(name.replace('/', '.')); }

    @Override
    public String getClassRestrictions(String name) { return ""; }

    /** The platform agent that tells Mixin the side: this host is the client. */
    public static final class Seite extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {
        public Seite() {
        }

        @Override
        public void init() {
        }

        /**
         * This stub always returns CLIENT. Fabric Loader instead reports the side the game was
         * launched on, which is SERVER on a dedicated server.
         */
        @Override
        public String getSideName() { return "CLIENT"; }

        @Override
        public Collection<IContainerHandle> getMixinContainers() { return null; }
    }

    /** Mixin's log lines go to slf4j under the logger "mixin". */
    static final class Protokoll extends LoggerAdapterAbstract {
        private final Logger log;

        Protokoll(String name) {
            super(name);
            this.log = LoggerFactory.getLogger(name);
        }

        @Override
        public String getType() { return "slf4j"; }

        @Override
        public void catching(Level stufe, Throwable t) { log(stufe, "Catching " + t, t); }

        @Override
        public void log(Level stufe, String text, Object... werte) {
            switch (stufe) {
                case FATAL, ERROR -> log.error(text, werte);
                case WARN -> log.warn(text, werte);
                case INFO -> log.info(text, werte);
                case DEBUG -> log.debug(text, werte);
                default -> log.trace(text, werte);
            }
        }

        @Override
        public void log(Level stufe, String text, Throwable t) {
            switch (stufe) {
                case FATAL, ERROR -> log.error(text, t);
                case WARN -> log.warn(text, t);
                case INFO -> log.info(text, t);
                case DEBUG -> log.debug(text, t);
                default -> log.trace(text, t);
            }
        }

        @Override
        public <T extends Throwable> T throwing(T t) {
            log.trace("Throwing", t);
            return t;
        }
    }
}
