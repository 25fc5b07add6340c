// Stand-in for Fabric Loader, written from this mod's needs: the class loader that weaves the mod's
// mixins into the stand-in game classes. Used as the JVM's system class loader
// (-Djava.system.class.loader=net.fabricmc.loader.impl.launch.WeavingClassLoader).
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class WeavingClassLoader extends ClassLoader {
    static { ClassLoader.registerAsParallelCapable(); }

    /** Packages that the parent loads: the JDK, the libraries, and this loader itself. */
    private static final List<String> PARENT_FIRST = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.",
            "org.spongepowered.", "org.objectweb.", "com.google.", "org.junit.", "org.opentest4j.", "org.apiguardian.",
            "org.apache.maven.", "org.joml.", "org.slf4j.", "net.fabricmc.loader.impl.launch.");

    private static IMixinTransformer transformer;
    private static boolean booting;

    public WeavingClassLoader(ClassLoader parent) { super(parent); }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (name.startsWith("org.spongepowered.asm.synthetic.") || PARENT_FIRST.stream().noneMatch(name::startsWith)) {
            synchronized (getClassLoadingLock(name)) {
                Class<?> c = findLoadedClass(name);
                if (c == null) c = weave(name);
                if (c != null) {
                    if (resolve) resolveClass(c);
                    return c;
                }
            }
        }
        return super.loadClass(name, resolve);
    }

    private Class<?> weave(String name) throws ClassNotFoundException {
        byte[] original = original(name);
        IMixinTransformer t = transformer();
        byte[] bytes = t == null ? original : t.transformClassBytes(name, name, original);
        if (bytes == null) return null;
        return defineClass(name, bytes, 0, bytes.length);
    }

    static byte[] original(String name) throws ClassNotFoundException {
        try (InputStream in = ClassLoader.getSystemResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    /** Boots Mixin once per JVM, at the first woven class; null while booting. */
    private static synchronized IMixinTransformer transformer() {
        if (transformer != null || booting) return transformer;
        booting = true;
        MixinBootstrap.init();
        // Fixed to the client side here, where Fabric Loader sets the side from the environment it
        // launches in.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : Launch.mixinConfigs()) Mixins.addConfiguration(config);
        MixinHost.enterDefaultPhase();
        transformer = MixinHost.factory.createTransformer();
        return transformer;
    }
}
