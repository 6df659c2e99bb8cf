/*
 * Serializable base for the typed payload parsed from a reply's data field.
 */
package com.welrovex.jdxkcompoents.net;

import java.io.Serializable;

public class BaseResponseData implements Serializable {

}
