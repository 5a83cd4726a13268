/*
 * An IUser with fixed derived values: the id is "id-" plus the login name, the user name is the
 * login name upper-cased, status is "1", and password, type, salt and roles are null. signIn binds
 * it as the Shiro subject of the current thread and signOut unbinds it, so a test that signs in
 * has to sign out afterwards.
 */
package com.solmenia.test;

import com.brasanor.framework.support.IRole;
import com.brasanor.framework.support.IUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;

/** The signed-in user that a login would hand in; this code has no login of its own. */
public class TestUser implements IUser {
	private final String loginName;
	/**
	 * Mutable and handed out as-is by getProperties, so callers put clientip and useragent
	 * straight into it.
	 */
	private final Map<String, Object> properties = new HashMap<String, Object>();

	public TestUser(String loginName) {
		this.loginName = loginName;
	}

	/** Makes this user the Shiro subject of the current thread. */
	public TestUser signIn() {
		// Needs a SecurityManager already set in SecurityUtils; the principal collection holds
		// this object under the realm name "test".
		ThreadContext.bind(new Subject.Builder(SecurityUtils.getSecurityManager())
				.principals(new SimplePrincipalCollection(this, "test")).buildSubject());
		return this;
	}

	public static void signOut() {
		ThreadContext.unbindSubject();
	}

	public String getId() {
		// For example, login name "ann" gives "id-ann".
		return "id-" + loginName;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getUserName() {
		return loginName.toUpperCase();
	}

	public String getPassword() {
		return null;
	}

	public String getStatus() {
		return "1";
	}

	public String getType() {
		return null;
	}

	public String getSalt() {
		return null;
	}

	public List<IRole> getRoles() {
		return null;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}
}
