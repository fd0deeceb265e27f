/*
 * Declares the public class OctetString, which currently has no fields, constructors or methods.
 */
package org.lanvodex.timestamper;

public class OctetString
{
}
