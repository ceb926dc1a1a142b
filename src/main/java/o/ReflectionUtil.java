package o;

/**
 * Looks a class up by the name it is given.
 */
public final class ReflectionUtil {
	private ReflectionUtil() {
	}

	public static Class<?> loadClass(String name) throws ClassNotFoundException {
		return Class.forName(name);
	}
}
