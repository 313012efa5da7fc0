/*
 * Combines several path contents into one result path using the merge mode from its model. During
 * visit it takes the PathContent items that precede it in the shared content list and removes them
 * from that list. setContents is passed on to each of them. Every getPath call rebuilds resultPath
 * from empty. MERGE appends every child path, and the other modes apply a Path.Op between the
 * first child and the union of the rest.
 */
package com.jalnolin;

import android.annotation.TargetApi;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

@TargetApi(19)
public class MergePathsContent implements PathContent, KeyPathElement {
  /**
   * These are scratch paths kept between calls. getPath always returns the resultPath object
   * itself, so callers get the same Path instance each time.
   */
  public final Path firstPath = new Path();
  public final Path remainderPath = new Path();
  public final Path resultPath = new Path();
  /**
   * Filled by visit, nearest preceding content first.
   */
  public final List<PathContent> contents = new ArrayList<>();
  public final String name;

  public final MergePathsModel model;

  public MergePathsContent(MergePathsModel mergePaths) {
    this.name = mergePaths.getName();
    this.model = mergePaths;
  }

  /**
   * Appends without resetting, so it relies on getPath having reset resultPath beforehand.
   */
  public final void mergePaths() {
    for (int i = 0; i < contents.size(); i++) {
      resultPath.addPath(contents.get(i).getPath());
    }
  }

  @Override
  public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
    for (int i = 0; i < contents.size(); i++) {
      contents.get(i).setContents(contentsBefore, contentsAfter);
    }
  }

  // Combines the first content with the union of all later contents using the given op.
  @TargetApi(19)
  public final void applyOp(Path.Op op) {
    // Both operands are fields, so they must be cleared or they would keep paths from the previous
    // call.
    remainderPath.reset();
    firstPath.reset();
    // Walks from the last child down to index 1, so the child at index 0 never enters
    // remainderPath. Each path inside a group is moved by that group's matrix before it is added.
    for (int i = contents.size() - 1; i >= 1; i--) {
      PathContent content = contents.get(i);

      if (content instanceof ContentGroup) {
        ContentGroup contentGroup = (ContentGroup) content;
        List<PathContent> pathList = contentGroup.getPathList();
        for (int j = pathList.size() - 1; j >= 0; j--) {
          Path currentPath = pathList.get(j).getPath();
          // transform changes the Path object returned by the child itself, not a copy.
          currentPath.transform(contentGroup.getTransformationMatrix());
          remainderPath.addPath(currentPath);
        }
      } else {
        remainderPath.addPath(content.getPath());
      }
    }

    // Needs at least one child, because get(0) fails on an empty list. With a single child,
    // remainderPath stays empty.
    PathContent lastContent = contents.get(0);
    if (lastContent instanceof ContentGroup) {
      ContentGroup contentGroup = (ContentGroup) lastContent;
      List<PathContent> pathList = contentGroup.getPathList();
      for (int i = 0; i < pathList.size(); i++) {
        Path lastPath = pathList.get(i).getPath();
        lastPath.transform(contentGroup.getTransformationMatrix());
        firstPath.addPath(lastPath);
      }
    } else {
      // set replaces firstPath with a copy of the child's path instead of appending to it.
      firstPath.set(lastContent.getPath());
    }

    // Writes firstPath op remainderPath into resultPath. For example, REVERSE_DIFFERENCE gives
    // remainderPath minus firstPath.
    resultPath.op(firstPath, remainderPath, op);
  }

  // Moves back to this content, then takes over every path content that precedes it.
  @Override
  public void visit(ListIterator<Content> iterator) {
    // Moves the cursor back until it passes this object, so later previous() calls return the
    // entries before it.
    while (iterator.hasPrevious()) {
      if (iterator.previous() == this) {
        break;
      }
    }
    // Each earlier PathContent is removed from the shared list and kept here. Contents of other
    // types are skipped and left in the list.
    while (iterator.hasPrevious()) {
      Content content = iterator.previous();
      if (content instanceof PathContent) {
        this.contents.add((PathContent) content);
        iterator.remove();
      }
    }
  }

  @Override
  public Path getPath() {
    resultPath.reset();

    // A hidden model yields the empty, just-reset path.
    if (model.isHidden()) {
      return resultPath;
    }

    switch (model.getMode()) {
      case MERGE:
        mergePaths();
        break;
      case ADD:
        applyOp(Path.Op.UNION);
        break;
      case SUBTRACT:
        applyOp(Path.Op.REVERSE_DIFFERENCE);
        break;
      case INTERSECT:
        applyOp(Path.Op.INTERSECT);
        break;
      case EXCLUDE_INTERSECTIONS:
        applyOp(Path.Op.XOR);
        break;
      // Any other mode returns the empty path.
      default:
        break;
    }

    return resultPath;

  }
}
