/*
 * Base visitor whose every accept overload returns true, so subclasses such as the collectors and
 * the logging visitor override only the node types they handle and inherit acceptance for all the
 * rest.
 */
package com.apptimize;

public class AcceptAllVisitor implements Visitor {
  @Override public boolean accept(Event event) { return true; }
  @Override public boolean accept(Decision decision) { return true; }
  @Override public boolean accept(Expression expression) { return true; }
  @Override public boolean accept(Versions versions) { return true; }
  @Override public boolean accept(Variant variant) { return true; }
  @Override public boolean accept(VariantKeys variable){ return true; }
  @Override public boolean accept(StyleRule styleRule) { return true; }
  @Override public boolean accept(Condition condition) { return true; }
}
