/*
 * Holds one behaviour rule that a role file defines. It collects start conditions, required and
 * achieved goals, a trigger event, start effects and raw start parameters. Collections start
 * empty, and inactive starts as "false".
 */
package ralvabex.core;

import java.util.Vector;

class BehaviorRule {
	String uri;
	String classFile;
	Vector startParams;
	Vector startInContext;
	Vector doNotStartInContext;
	Vector needs;
	Vector achieves;
	SemanticStatement event;
	Vector addStatements;
	Vector removeStatements;
	String inactive;
	
	public BehaviorRule(String uri) {
		this.uri=uri;
		classFile=null;
		startInContext=new Vector();
		doNotStartInContext=new Vector();
		needs=new Vector();
		achieves=new Vector();
		event=null;
		addStatements=new Vector();
		removeStatements=new Vector();
		startParams=new Vector();
		inactive="false";
		}
	/**
	 * Equality compares URIs only. Vector contains and lastIndexOf rely on this to find a rule by
	 * URI.
	 */
	public boolean equals(Object rule) {
		return (uri.equals(((BehaviorRule)rule).uri));
	}
}
