/*
 * Empty interface: it declares no methods, so implementing it adds no obligations.
 */
package ixvaria.bean;

public interface PropertyChangeObservable {

}
