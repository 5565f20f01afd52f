// Stand-in for the device's dex reader, which Robolectric lacks. ARouter finds its generated route classes
// (package com.alibaba.android.arouter.routes) by listing the APK's dex entries; this shadow lists the
// classes of that package found on the class path instead. Registered in src/test/resources/robolectric.properties.
package com.teltazo.driver.stub;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Shadows DexFile: the file name is ignored, and entries() lists only the route-package classes
 * found on the class path, in sorted order, where the real DexFile opens the named dex and lists
 * all of its classes.
 */
@Implements(value = DexFile.class, isInAndroidSdk = false)
public class ShadowDexFile {
    private static final String ROUTES_PACKAGE = "com.alibaba.android.arouter.routes";

    /**
     * Unlike the real constructor, a missing or unreadable file raises no IOException here.
     */
    @Implementation
    protected void __constructor__(String fileName) {
        // nothing to open: entries() reads the class path
    }

    @Implementation
    protected Enumeration<String> entries() {
        return Collections.enumeration(classesIn(ROUTES_PACKAGE));
    }

    @Implementation
    protected void close() {
    }

    private static Set<String> classesIn(String pkg) {
        String dir = pkg.replace('.', '/');
        Set<String> names = new TreeSet<>();
        try {
            Enumeration<URL> roots = ShadowDexFile.class.getClassLoader().getResources(dir);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    File[] files = new File(url.toURI()).listFiles();
                    for (File file : files == null ? new File[0] : files) {
                        String name = file.getName();
                        if (name.endsWith(".class")) {
                            names.add(pkg + "." + name.substring(0, name.length() - 6));
                        }
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                            String name = e.nextElement().getName();
                            if (name.startsWith(dir + "/") && name.endsWith(".class") && name.indexOf('/', dir.length() + 1) < 0) {
                                names.add(name.substring(0, name.length() - 6).replace('/', '.'));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return names;
    }
}
