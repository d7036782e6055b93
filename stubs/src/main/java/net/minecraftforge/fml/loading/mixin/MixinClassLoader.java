// Stand-in for Forge's mixin service (not available here): the class loader that applies the mixins.
package net.minecraftforge.fml.loading.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Defines each class found in a folder of the class path (the mod, the stand-ins, the tests)
 * itself, its bytes passed through Mixin's transformer with {@code recraftevents.mixins.json};
 * the libraries (jars) and this package come from the parent. The side is {@code -Dmixin.side}
 * (CLIENT or SERVER). The launcher enters it with {@link #run}; the tests' JVM takes it as its
 * system class loader ({@code -Djava.system.class.loader}).
 */
public final class MixinClassLoader extends ClassLoader {

    static MixinClassLoader instance;
    private static IMixinTransformer transformer;

    public MixinClassLoader(ClassLoader parent) {
        super(parent);
        instance = this;
    }

    /** Runs {@code main} of the class, loaded through a new loader of this kind. */
    public static void run(String main, String[] args, boolean client) throws Throwable {
        System.setProperty("mixin.side", client ? "CLIENT" : "SERVER");
        ClassLoader loader = new MixinClassLoader(MixinClassLoader.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(loader);
        try {
            loader.loadClass(main).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) return loaded;
            URL url = name.startsWith(MixinClassLoader.class.getPackageName() + ".") ? null
                    : getResource(name.replace('.', '/') + ".class");
            if (url == null || !"file".equals(url.getProtocol())) return super.loadClass(name, resolve);
            try (InputStream in = url.openStream()) {
                byte[] bytes = transformer().transformClassBytes(name, name, in.readAllBytes());
                return defineClass(name, bytes, 0, bytes.length);
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
    }

    /** Starts Mixin on first use: the mod's config, the side, then the default phase. */
    private static synchronized IMixinTransformer transformer() {
        if (transformer == null) {
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.valueOf(System.getProperty("mixin.side", "SERVER")));
            Mixins.addConfiguration("recraftevents.mixins.json");
            transformer = MixinHostService.start();
        }
        return transformer;
    }
}
