// Stand-in for the cocos2d-x engine's Lua-Java bridge: it keeps the retained Lua functions
// and what each was called with, so a run or a test can read what reached Lua.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Cocos2dxLuaJavaBridge {
	public static final Set<Integer> retained = new HashSet<Integer>();
	public static final List<String> called = new ArrayList<String>();

	public static int retainLuaFunction(int luaFunctionId) {
		retained.add(luaFunctionId);
		return retained.size();
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		retained.remove(luaFunctionId);
		return retained.size();
	}

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		if (!retained.contains(luaFunctionId))
			return -1;
		called.add(value);
		return 0;
	}
}
