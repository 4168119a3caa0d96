/*
 * Holds a subject-predicate-object triple of trimmed strings. "?" marks an undefined part, a
 * leading "*" marks a wildcard, and "*name*" marks a named variable. Equality treats wildcards as
 * matching anything, so Vector searches over beliefs act as pattern matching. bindVars replaces
 * named variables with values from a map.
 */
package ralvabex.core;

import java.util.HashMap;
import java.util.StringTokenizer;

public class SemanticStatement {
	public String subject=null;
	public String predicate=null;
	public String object=null;
	
	/**
	 * Gives every constructed triple non-null, trimmed parts. A missing part becomes "?".
	 */
	private void fix() {
		if(subject==null) subject="?";
		if(predicate==null) predicate="?";
		if(object==null) object="?";
		subject=subject.trim();
		predicate=predicate.trim();
		object=object.trim();
	}

	public SemanticStatement(String s,String p,String o) { this.subject=s; this.predicate=p; this.object=o; fix(); }
	
	public SemanticStatement(String s) {
		StringTokenizer stringTokenizer;
	
		if(s!=null) {
			// Splits on single spaces, and tokens after the third are dropped, so "a likes b c"
			// gives subject "a", predicate "likes" and object "b". A null string yields "? ? ?".
			stringTokenizer=new StringTokenizer(s," ");
			subject=stringTokenizer.hasMoreTokens() ? stringTokenizer.nextToken() : "?";
			predicate=stringTokenizer.hasMoreTokens() ? stringTokenizer.nextToken() : "?";
			object=stringTokenizer.hasMoreTokens() ? stringTokenizer.nextToken() : "?";
		}
		fix();
	}
	
	/**
	 * fix() is not called here, so for any argument that is not a SemanticStatement all three
	 * fields stay null.
	 */
	public SemanticStatement(Object o) {
		if(o instanceof SemanticStatement) {
			subject=((SemanticStatement)o).subject;
			predicate=((SemanticStatement)o).predicate;
			object=((SemanticStatement)o).object;
		}
	}
	
	public boolean isFullyDefined() {
		if(object.equals("?") || predicate.equals("?") || subject.equals("?")) return false;
		else return true;
	}
	public boolean isSubjectUndefined() { return subject.equals("?"); }
	public boolean isPredicateUndefined() { return predicate.equals("?"); }
	public boolean isObjectUndefined() { return object.equals("?"); }
	
	public boolean isSubjectAny() { return subject.startsWith("*"); }
	public boolean isPredicateAny() { return predicate.startsWith("*"); }
	public boolean isObjectAny() { return object.startsWith("*"); }
	
	public boolean hasVariables() {
		// A variable needs at least one character between the stars, so "*x*" counts but "**" and
		// "*" are only wildcards.
		if((subject.startsWith("*")) && (subject.length()>2) && (subject.endsWith("*"))) return true;
		else if((predicate.startsWith("*")) && (predicate.length()>2) && (predicate.endsWith("*"))) return true;
		else if((object.startsWith("*")) && (object.length()>2) && (object.endsWith("*"))) return true;
		else return false;
	}
	
	public String getSubjectVariableName() {
		if((subject.startsWith("*")) && (subject.length()>2) && (subject.endsWith("*")))
			return subject.substring(1,subject.length()-1);
		else return null;
	}
	
	public String getPredicateVariableName() {
		if((predicate.startsWith("*")) && (predicate.length()>2) && (predicate.endsWith("*")))
			return predicate.substring(1,predicate.length()-1);
		else return null;
	}
	
	public String getObjectVariableName() {
		if((object.startsWith("*")) && (object.length()>2) && (object.endsWith("*")))
			return object.substring(1,object.length()-1);
		else return null;
	}
	
	/**
	 * At each position, the parts must be equal only when neither side starts with "*". So "a
	 * likes *" equals "a likes b", while "a likes c" does not equal "a likes b".
	 */
	public boolean equals(Object o) {
		SemanticStatement s=(SemanticStatement)o;
		if((!subject.startsWith("*") && !s.subject.startsWith("*")) && (!subject.equals(s.subject))) return false;
		else if((!predicate.startsWith("*") && !s.predicate.startsWith("*")) && (!predicate.equals(s.predicate))) return false;
		else if((!object.startsWith("*") && !s.object.startsWith("*")) && (!object.equals(s.object))) return false;
		else return true;
	}
	
	/**
	 * Replaces each named variable whose binding exists and is not empty. It returns true if any
	 * part changed. An empty map changes nothing and returns false.
	 */
	public boolean bindVars(HashMap bindings) {
		boolean modified=false;
		
		if(bindings.size()>0) {
			String var=getSubjectVariableName();
			if(var!=null) {
				String value=(String)bindings.get(var);
				if((value!=null) && (!value.equals(""))) {
					modified=true;
					subject=value;
				}
			}
			var=getPredicateVariableName();
			if(var!=null) {
				String value=(String)bindings.get(var);
				if((value!=null) && (!value.equals(""))) {
					modified=true;
					predicate=value;
				}
			}
			var=getObjectVariableName();
			if(var!=null) {
				String value=(String)bindings.get(var);
				if((value!=null) && (!value.equals(""))) {
					modified=true;
					object=value;
				}
			}
		}
		return modified;
	}
	
	public String toString() {
		return subject+" "+predicate+" "+object;
	}
}
