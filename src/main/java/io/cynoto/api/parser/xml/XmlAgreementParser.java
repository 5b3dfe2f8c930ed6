/*
 * Holds no members; the private constructor stops any instance from being created outside the
 * class.
 */
package io.cynoto.api.parser.xml;

public class XmlAgreementParser{
	
	
	private XmlAgreementParser() {
	}

}
