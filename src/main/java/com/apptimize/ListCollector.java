/*
 * Visitor that appends each visited Variant to the list passed in, so the caller's own list fills
 * as traversal proceeds; all other nodes are simply accepted.
 */
package com.apptimize;

import java.util.List;

class ListCollector extends AcceptAllVisitor {
  final List variants;
  final Event event;

  ListCollector(Event event, List variants) {
    this.event = event;
    this.variants = variants;
  }

  @Override public boolean accept(Variant variant) {
    variants.add(variant);
    return true;
  }


}
