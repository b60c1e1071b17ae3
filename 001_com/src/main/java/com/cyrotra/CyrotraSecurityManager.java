package com.cyrotra;

import java.security.AccessControlException;
import java.security.Permission;

public final class CyrotraSecurityManager extends SecurityManager {
	
	static boolean authorized;
			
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
	}

	@Override
	public void checkPermission(Permission perm, Object context) {
	}
	
}
