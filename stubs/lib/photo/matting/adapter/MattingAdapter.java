// Replacement for the matting library's MattingAdapter, written from MattingActivity's calls: the row of matting modes.
package lib.photo.matting.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lib.photo.matting.model.MattingModel;

public class MattingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  public interface Callback {
    void onSelected(MattingModel model);
  }

  private final List<MattingModel> models = MattingModel.getModels();
  private int color = Color.LTGRAY;
  private int selectColor = Color.GRAY;
  private int selectedPosition = -1;
  private Callback callback;

  public void setColor(int color) {
    this.color = color;
    notifyDataSetChanged();
  }

  public void setSelectColor(int selectColor) {
    this.selectColor = selectColor;
    notifyDataSetChanged();
  }

  public void setCallback(Callback callback) {
    this.callback = callback;
  }

  /** Marks a position as chosen (-1: none) without calling back. */
  public void setSelectedPosition(int position) {
    selectedPosition = position;
    notifyDataSetChanged();
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    float density = parent.getResources().getDisplayMetrics().density;
    TextView text = new TextView(parent.getContext());
    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
      (int) (64 * density), (int) (40 * density));
    params.setMargins((int) (6 * density), (int) (8 * density), (int) (6 * density), (int) (8 * density));
    text.setLayoutParams(params);
    text.setGravity(Gravity.CENTER);
    text.setTextColor(Color.WHITE);
    text.setTextSize(14);
    return new RecyclerView.ViewHolder(text) {
    };
  }

  /** A tap chooses the mode and calls back with its model. */
  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    TextView text = (TextView) holder.itemView;
    text.setText(models.get(position).getName());
    GradientDrawable background = new GradientDrawable();
    background.setCornerRadius(8 * text.getResources().getDisplayMetrics().density);
    background.setColor(position == selectedPosition ? selectColor : color);
    text.setBackground(background);
    text.setOnClickListener(v -> {
      setSelectedPosition(position);
      if (callback != null) callback.onSelected(models.get(position));
    });
  }

  @Override
  public int getItemCount() {
    return models.size();
  }
}
