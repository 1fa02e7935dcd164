// Stand-in for the plist library's Dict (not served); dd-plist does the parsing.
package com.longevitysoft.android.xml.plist.domain;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.InputStream;

public class Dict {
	private final NSDictionary dict;

	public Dict(NSDictionary dict) {
		this.dict = dict;
	}

	public static Dict parse(InputStream in) throws Exception {
		return new Dict((NSDictionary) PropertyListParser.parse(in));
	}

	/** A nested dict as a Dict, any other value as its Java object (a String for a string), null when absent. */
	public Object getConfigurationObject(String key) {
		NSObject value = dict.objectForKey(key);
		if (value instanceof NSDictionary)
			return new Dict((NSDictionary) value);
		return value == null ? null : value.toJavaObject();
	}
}
