/*
 * Declares an entry point whose main method does nothing when run.
 */
package src.com.sonoma.jplatform.hypercom.termMaster;

public class tmrOdbcDbReader {
	public static void main(String[] args) {
	}
}
