/*
 * A tree node that accepts a Visitor and lists its child nodes.
 */
package com.apptimize;

import java.util.List;

public interface Node
{
  boolean accept(Visitor visitor);
  List<Node> children();
}
