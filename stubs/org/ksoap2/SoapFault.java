// Stand-in for the org.ksoap2 library (not served by any registry): a small working replacement with only the members this project calls.
package org.ksoap2;

import org.kxml2.kdom.Element;

/**
 * Fault element received in the body of a SOAP response (SOAP 1.1 faultcode/faultstring/
 * faultactor/detail, or their SOAP 1.2 equivalents Code/Reason/Role/Detail).
 */
public class SoapFault {
    public String faultcode;
    public String faultstring;
    public String faultactor;
    public Element detail;
}
