import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Test runner: starts SkiSpringen once per test JVM in a headless MicroEmulator (RMS in memory)
 * and runs the test class through the MIDlet's own class loader, so the test sees the same
 * classes and statics as the running MIDlet.
 */
public class InPhone extends BlockJUnit4ClassRunner {

	public static ClassLoader loader;

	public InPhone(Class test) throws Exception {
		super(phoneLoader().loadClass(test.getName()));
	}

	public static ClassLoader phoneLoader() {
		if (loader == null) {
			Headless.main(new String[] {"--appclasspath", new File("target/test-classes").getAbsolutePath(), "SkiSpringen"});
			while (MIDletBridge.getCurrentMIDlet() == null) {
				Phone.sleep(20);
			}
			loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
			// JUnit must see its own annotations on the test classes, and Phone the running emulator
			Class[] shared = {Test.class, Test.None.class, RunWith.class, MIDletBridge.class, MIDletAccess.class, DisplayAccess.class};
			for (int i = 0; i < shared.length; i++) {
				((MIDletClassLoader) loader).disableClassPreporcessing(shared[i]);
			}
		}
		return loader;
	}
}
