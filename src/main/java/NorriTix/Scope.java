/*
 * Three scope values, with NONE for neither database nor user scope.
 */
package NorriTix;

enum Scope {
  DATABASE,
  USER,
  NONE
}
