package o;

/**
 * Looks a class up by the name it is given.
 */
public final class ReflectionUtil {
	private ReflectionUtil() {
	}

	public static Class<?> loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("no class " + name, e);
		}
	}
}
