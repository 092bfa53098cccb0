/*
 * Declares a public class that has no fields, constructors or methods.
 */
package sb.core.bean.support;

public class SBBeanStatics {

}
