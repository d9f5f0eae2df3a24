// Replacement for the matting library's MattingModel, written from MattingActivity's calls: the modes of the mode row.
package lib.photo.matting.model;

import java.util.ArrayList;
import java.util.List;

public class MattingModel {
  private final String name;
  private final int type;

  public MattingModel(String name, int type) {
    this.name = name;
    this.type = type;
  }

  public String getName() {
    return name;
  }

  /** 0 the default mode, 1 drawing an outline with the finger, 2 and up a shape (see MattingView). */
  public int getType() {
    return type;
  }

  public static List<MattingModel> getModels() {
    List<MattingModel> models = new ArrayList<>();
    models.add(new MattingModel("默认", 0));
    models.add(new MattingModel("画笔", 1));
    models.add(new MattingModel("矩形", 2));
    models.add(new MattingModel("圆形", 3));
    models.add(new MattingModel("心形", 4));
    models.add(new MattingModel("星形", 5));
    return models;
  }
}
