package com.apptimize;

import java.util.List;

public interface VisitableNode
{
  boolean accept(Visitor visitor);
  List<VisitableNode> children();
}
