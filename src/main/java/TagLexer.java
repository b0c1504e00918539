/**
 * Holds the input in a StringBuffer plus a token kind, number and text, which start at zero or
 * empty.
 */
class TagLexer {
    StringBuffer sb;
    int WORD;
    final int NUMBER = 1;
    final int STRING = 2;
    int kind;
    int num;
    String str;

    TagLexer (String s) {
	sb = new StringBuffer(s);
	kind = 0;
	num = 0;
	str = "";
    }

    int next () {
	return 0;
    }
}
