/*
 * Lists the supported database kinds as enum constants, with Generic as the last.
 */
package NorriTix;

enum DatabaseType {
    MySQL, SQLServer, Derby, Oracle, PostgreSQL, AmazonRedshift, Generic
}
