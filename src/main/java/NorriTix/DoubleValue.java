/*
 * Holds one literal or parameter reference from an expression and evaluates it to a double, or to
 * text in text mode.
 */
package NorriTix;

class DoubleValue extends ValueExpression {
    private String text;
    int position;

    public DoubleValue ( int position, String text, int fuzzyMode ) {
        super ( fuzzyMode );
        this.position = position;
        this.text = text;
    }

    //Evaluates the inner Value
    @Override
    protected Object evaluate ( String[] params ) throws EvaluationException {
        try {
            if ( text.startsWith ( "@p" ) ) {
                // "@pN" refers to the N-th parameter, counted from 1
                int i = StringUtils.toInt ( text.substring ( 2 ), - 1 ) - 1;

                // A reference such as "@p2" reads params[1]; an unparseable or out-of-range index
                // falls through to the literal conversion below.
                if ( params != null && params.length > i && i > - 1 ) {
                    String s = params [ i ];
                    try {
                        // Empty, quoted or text-mode parameters come back as strings with one
                        // matching quote pair removed, so "'5'" gives "5"; others parse as
                        // doubles, and if parsing throws, the unquoted string is returned.
                        return StringUtils.isNullOrEmpty ( s ) || isTextMode ( ) || isQuoted ( s ) ? unquote ( s ) : StringUtils.toDouble ( s, 0.0 );
                    } catch ( Throwable e ) {
                        return unquote ( s );
                    }
                }
            }

            return isTextMode ( ) ? text : StringUtils.toDouble ( text, 0d );
        } catch ( Throwable e ) {
            // Any failure is rethrown with this value's position.
            throw new EvaluationException ( position, "Unable to convert the value [" + text + "] to a double.", e );
        }
    }

    @Override
    public int getPosition ( ) {
        return position;
    }

    private static boolean isQuoted ( String value ) {
        // Quoted means two or more characters with the same mark, single or double, at both ends.
        return ! StringUtils.isNullOrEmpty ( value ) && ( ( value.startsWith ( "'" ) && value.endsWith ( "'" ) && value.length ( ) >= 2 ) || ( value.startsWith ( "\"" ) && value.endsWith ( "\"" ) && value.length ( ) >= 2 ) );
    }

    private static String unquote ( String param ) {
        return isQuoted ( param ) ? param.substring ( 1, param.length ( ) - 1 ) : param;
    }
}
