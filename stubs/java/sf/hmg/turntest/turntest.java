// Stand-in for the turntest class of an outside page-curl library, which is not available here.
// It keeps only the page size the reader hands to the library.
package sf.hmg.turntest;

public class turntest
{
	public static int sWidth = 0;
	public static int sHeight = 0;
}
