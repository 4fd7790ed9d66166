// Stands in for the native navigation engine's Java binding (HPAvoidedRoadsAPI); only its type is
// used.
package hmi.packages;

public class HPAvoidedRoadsAPI {
}
