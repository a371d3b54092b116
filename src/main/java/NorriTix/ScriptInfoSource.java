package NorriTix;

/**
 * Where the information that describes a script is taken from.
 */
enum ScriptInfoSource
{

    FROM_DATA,

    FROM_COLUMNS,

    FROM_SCRIPTINFO,

}
