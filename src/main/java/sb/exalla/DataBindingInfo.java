/*
 * Empty public class in sb.exalla with no fields, constructors or methods.
 */
package sb.exalla;

public class DataBindingInfo {
}
