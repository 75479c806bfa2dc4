/*
 * Unchecked exception declaring no fields or constructors beyond the implicit default one.
 */
package com.dalvelia.event;

public class InvalidRegistryPathException extends RuntimeException {

}
