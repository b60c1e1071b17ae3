package com.cyrotra;

import java.security.AccessControlException;
import java.security.Permission;
import java.util.HashSet;
import java.util.Set;

public final class CyrotraSecurityManager extends SecurityManager {
	
	static boolean authorized;
	
	// This program's class loader and its parents, the JDK's; code of any other loader, such as
	// another applet's, is checked as usual unless it calls into this program.
	private final Set<ClassLoader> ownLoaders = new HashSet<ClassLoader>();
	
	public CyrotraSecurityManager() {
		for (ClassLoader l = getClass().getClassLoader(); l != null; l = l.getParent())
			ownLoaders.add(l);
	}
			
	public static boolean init() {
		
		if (authorized) return true;
		
		try {
			SecurityManager sm = System.getSecurityManager();            
			if (!(sm instanceof CyrotraSecurityManager))
				System.setSecurityManager(new CyrotraSecurityManager());
			return authorized = true;
			
		} catch (AccessControlException ex) {

			ex.printStackTrace();
			return false;
			
		}	
	}
		
	@Override
	public void checkPermission(Permission perm) {
		if (hasOtherCode())
			super.checkPermission(perm);
	}

	@Override
	public void checkPermission(Permission perm, Object context) {
		if (hasOtherCode())
			super.checkPermission(perm, context);
	}
	
	// Whether the calling stack holds code of another class loader and none of this program's.
	private boolean hasOtherCode() {
		Class<?>[] stack = getClassContext();
		boolean other = false;
		int i = 0;
		while (i < stack.length && stack[i] == CyrotraSecurityManager.class)
			i++;
		for (; i < stack.length; i++) {
			// reading a class loader below asks this manager again: that check is its own
			if (stack[i] == CyrotraSecurityManager.class)
				return false;
			ClassLoader l = stack[i].getClassLoader();
			if (l == CyrotraSecurityManager.class.getClassLoader())
				return false;
			// the JDK's own loaders of reflection stubs hold no other program's code
			if (l != null && !ownLoaders.contains(l) && !(l.getClass().getClassLoader() == null && l.getClass().getName().endsWith(".reflect.DelegatingClassLoader")))
				other = true;
		}
		return other;
	}
	
}
