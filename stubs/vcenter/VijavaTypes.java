// Part of the stand-in for a vCenter server built on the govmomi simulator (not a real vCenter).
// Lists what vijava 5.1 can read, for the stand-in's reply filter:
//   C <class> <superclass>   then   F <xml element> <type>[[]]  for each public field
//   E <enum> <value>...
//   M <VimStub method> <return type>
// Run: java VijavaTypes.java <vijava jar> > vijava-types.txt
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class VijavaTypes {
    public static void main(String[] args) throws Exception {
        ClassLoader cl = new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, null);
        StringBuilder out = new StringBuilder();
        JarFile jar = new JarFile(args[0]);
        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
            String n = e.nextElement().getName();
            if (!n.matches("com/vmware/vim25/[A-Za-z0-9_]+\\.class")) {
                continue;
            }
            Class<?> c = Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, cl);
            if (c.isEnum()) {
                out.append("E ").append(c.getSimpleName());
                for (Object v : c.getEnumConstants()) {
                    out.append(' ').append(((Enum<?>) v).name());
                }
                out.append('\n');
                continue;
            }
            Class<?> s = c.getSuperclass();
            out.append("C ").append(c.getSimpleName()).append(' ')
                .append(s != null && s.getPackage() == c.getPackage() ? s.getSimpleName() : "-").append('\n');
            for (Field f : c.getFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                // vijava names fields "_int", "_long"... for elements named after Java primitives
                String x = f.getName().matches("_(int|boolean|short|float|byte|long|double)") ? f.getName().substring(1) : f.getName();
                out.append("F ").append(x).append(' ').append(f.getType().getSimpleName()).append('\n');
            }
        }
        for (Method m : Class.forName("com.vmware.vim25.ws.VimStub", false, cl).getDeclaredMethods()) {
            if (Modifier.isPublic(m.getModifiers())) {
                out.append("M ").append(m.getName()).append(' ').append(m.getReturnType().getSimpleName()).append('\n');
            }
        }
        System.out.print(out);
    }
}
