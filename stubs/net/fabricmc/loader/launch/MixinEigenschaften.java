// Stand-in for the host (Fabric Loader): Mixin's global property store ("blackboard"), a plain map shared by the JVM.
package net.fabricmc.loader.launch;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

/**
 * Mixin finds this only through ServiceLoader (there is no system property for it), hence the file
 * META-INF/services/org.spongepowered.asm.service.IGlobalPropertyService in src/main/resources.
 */
public final class MixinEigenschaften implements IGlobalPropertyService {
    private static final Map<String, Object> WERTE = new ConcurrentHashMap<>();

    private record Schluessel(String name) implements IPropertyKey {
        @Override
        public String toString() { return name; }
    }

    @Override
    public IPropertyKey resolveKey(String name) {
        return new Schluessel(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey schluessel) {
        return (T) WERTE.get(schluessel.toString());
    }

    @Override
    public void setProperty(IPropertyKey schluessel, Object wert) {
        if (wert == null) WERTE.remove(schluessel.toString());
        else WERTE.put(schluessel.toString(), wert);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey schluessel, T vorgabe) {
        Object wert = WERTE.get(schluessel.toString());
        return wert != null ? (T) wert : vorgabe;
    }

    @Override
    public String getPropertyString(IPropertyKey schluessel, String vorgabe) {
        Object wert = WERTE.get(schluessel.toString());
        return wert != null ? wert.toString() : vorgabe;
    }
}
