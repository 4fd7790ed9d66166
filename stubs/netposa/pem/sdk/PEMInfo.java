// Stands in for the netposa video SDK's PEMInfo (netposa.pem.sdk), the playing information of a
// stream; the caller only declares a field of it.
package netposa.pem.sdk;

public class PEMInfo {
}
