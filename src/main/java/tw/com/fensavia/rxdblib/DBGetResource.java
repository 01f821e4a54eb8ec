package tw.com.fensavia.rxdblib;

/**
 * Looks a resource id up by name in the app's R class, so this library needs no R of its own.
 */
public class DBGetResource {

	/**
	 * @return the id of packageName.R.type.name, or 0 when there is none
	 */
	public static int getResourseIdByName(String packageName, String type, String name) {
		try {
			return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
