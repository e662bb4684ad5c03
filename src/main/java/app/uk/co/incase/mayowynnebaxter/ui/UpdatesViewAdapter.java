/*
 * Shows the case's updates in a list followed by a single footer row. Each update row renders its
 * summary as HTML with tappable links, shows a bold title and unread border while unread, a
 * relative creation time, and an icon chosen by update type. Document updates block on a Room
 * count query to choose between the document and letter icons. Tapping a row opens MessageActivity
 * and, the first time, marks the update read in memory, in Room and on the server.
 */
package app.uk.co.incase.mayowynnebaxter.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.uk.co.incase.mayowynnebaxter.MessageActivity;
import app.uk.co.incase.mayowynnebaxter.R;
import app.uk.co.incase.mayowynnebaxter.database.AppDatabase;
import app.uk.co.incase.mayowynnebaxter.networking.CaseUpdatesApi;
import app.uk.co.incase.mayowynnebaxter.networking.IncaseApiClient;
import app.uk.co.incase.mayowynnebaxter.roommodel.CaseUpdate;
import app.uk.co.incase.mayowynnebaxter.utilities.DateUtils;
import app.uk.co.incase.mayowynnebaxter.utilities.SimpleColloquialTimeFormatting;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class UpdatesViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public static final String TAG = "UpdatesViewAdapter";
  /**
   * View type reserved for the trailing footer; update rows use the default type from the
   * superclass.
   */
  private static final int FOOTER_VIEW = -1;
  /**
   * The constructor replaces a null list with an empty one, so getItemCount can add the footer
   * safely.
   */
  List<CaseUpdate> updates;
  /**
   * Written by the background count query for a document row and read straight after the wait in
   * the same bind.
   */
  private long requiredSignatureNumber;
  private Fragment updatesFragment;
  private Context context;

  public UpdatesViewAdapter(Fragment updatesFragment, List<CaseUpdate> updates,
      Context context) {
    this.context = context;
    this.updatesFragment = updatesFragment;
    if (updates == null) {
      this.updates = new ArrayList<CaseUpdate>();
    } else {
      this.updates = updates;
    }
    // Stable ids come from update ids; the footer position falls back to the default id, which is
    // RecyclerView.NO_ID.
    this.setHasStableIds(true);
  }


  @Override
  public long getItemId(int position) {
    // Positions at or past the end of the list, i.e. the footer, use the default id.
    if (updates != null && updates.size() > 0 && !(position >= updates.size())) {
      return updates.get(position).getId();
    } else {
      return super.getItemId(position);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    if (viewType == FOOTER_VIEW) {
      // create a new view
      View v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.todo_updates_footer, parent, false);

      FooterViewHolder footerViewHolder = new FooterViewHolder(v);
      return footerViewHolder;
    }

    // create a new view
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.updates_list_item, parent, false);

    UpdatesViewHolder viewHolder = new UpdatesViewHolder(v);
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof UpdatesViewHolder) {
      final UpdatesViewHolder updatesViewHolder = (UpdatesViewHolder) holder;
      CaseUpdate item = getListOfCaseUpdates().get(position);
      String summary = item.getSummary();
      // Newlines are turned into <br /> because HTML rendering collapses plain line breaks.
      updatesViewHolder.summary.setText(Html.fromHtml(summary.replace("\n", "<br />")));
      // Links in the summary become tappable through the touch listener from getListener.
      updatesViewHolder.summary.setOnTouchListener(getListener());
      updatesViewHolder.title.setText(item.getTitle());
      if (updates.get(position).getRead_at() == null) {
        updatesViewHolder.title.setTypeface(Typeface.DEFAULT_BOLD);
      } else {
        updatesViewHolder.title.setTypeface(Typeface.DEFAULT);
      }

      SimpleColloquialTimeFormatting colloquialTimeFormatting =
          new SimpleColloquialTimeFormatting(holder.itemView.getContext());
      updatesViewHolder.createdAt.setText(
          colloquialTimeFormatting.niceTimeSince(item.getCreated_at()));
      // Set appropriate icon
      switch (item.getType()) {
        case "message":
          updatesViewHolder.itemIcon.setImageResource(R.drawable.item_message);
          break;
        case "questionnaire":
          updatesViewHolder.itemIcon.setImageResource(R.drawable.item_questionnaire);
          break;
        case "document":
          AppDatabase appDatabase =
              AppDatabase.getDatabase(updatesFragment.getActivity().getApplicationContext());

          ExecutorService signatureNumbersExecutorService =
              Executors.newSingleThreadExecutor();
          signatureNumbersExecutorService.execute(() ->
              requiredSignatureNumber = appDatabase.documentDao()
                  .countRequiredSignaturesNumberForUpdate(item.getId())
          );

          signatureNumbersExecutorService.shutdown();

          try {
            signatureNumbersExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
          } catch (InterruptedException e) {
            Timber.e(e);
          }
          if (requiredSignatureNumber > 0) {
            updatesViewHolder.itemIcon.setImageResource(R.drawable.item_document);
          } else {
            updatesViewHolder.itemIcon.setImageResource(R.drawable.item_letter);
          }
          break;
        case "videocall":
          updatesViewHolder.itemIcon.setImageResource(R.drawable.speaker_call);
          break;
        default:
          updatesViewHolder.itemIcon.setImageResource(R.drawable.item_message);
      }

      if (item.getRead_at() == null) {
        updatesViewHolder.actioned.setImageResource(R.drawable.unread_update_item_left_border);
      } else {
        updatesViewHolder.actioned.setImageResource(R.drawable.read_update_item_left_border);
      }

      holder.itemView.setOnClickListener(view -> {
        // The listener captures the bind-time position and item, so it acts on the update shown
        // when the row was bound.
        Log.d(TAG, "onClick in viewAdapter: " + position);

        Intent viewMessageIntent =
            new Intent(updatesFragment.getContext(), MessageActivity.class);
        viewMessageIntent.putExtra("MESSAGE_ID", updates.get(position).getId());
        viewMessageIntent.putExtra("MESSAGE_TYPE", updates.get(position).getType());
        viewMessageIntent.putExtra("SHOW_MESSAGE_ACTIONS", false);

        updatesFragment.getContext().startActivity(viewMessageIntent);

        Date now = new Date();
        JsonObject updateKeyValuePairs = new JsonObject();
        // Mark the update as read locally and on the server the first time it is opened
        if (item.getRead_at() == null) {
          if (item.getType().equals("message")) {
            updateKeyValuePairs.addProperty("read_at", DateUtils.toISO8601UTC(now));
            updateKeyValuePairs.addProperty("todo", 0);
          } else {
            updateKeyValuePairs.addProperty("read_at", DateUtils.toISO8601UTC(now));
          }

          SharedPreferences sharedPref =
              updatesFragment.getActivity().getApplicationContext().getSharedPreferences(
                  updatesFragment.getActivity().getApplicationContext().getString(R.string.preference_file_key),
                  Context.MODE_PRIVATE);
          String loginToken = sharedPref.getString("LOGIN_TOKEN", "DEFAULTVALUE!!!");

          CaseUpdatesApi caseUpdatesApi =
              IncaseApiClient
                  .getAuthorizedInstance(loginToken, false)
                  .getCaseUpdatesApi();

          // Setting read_at on the in-memory item means later clicks skip this block and a rebind
          // shows the row as read. The database write is queued without waiting.
          item.setRead_at(now);
          AppDatabase db =
              AppDatabase.getDatabase(updatesFragment.getActivity().getApplicationContext());
          ExecutorService executorService = Executors.newSingleThreadExecutor();
          executorService.execute(() -> {
            db.updateDao().updateReadAt(now.getTime(), item.getId());
          });
          executorService.shutdown();

          // updated_at is sent for every type and carries the same instant as read_at.
          updateKeyValuePairs.addProperty("updated_at", DateUtils.toISO8601UTC(now));

          caseUpdatesApi.updateCaseUpdate(item.getId(), updateKeyValuePairs)
              .enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                  if (response.isSuccessful()) {
                    // ignore, success! It's just response
                  }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
              });
        }
      });
    } else if (holder instanceof FooterViewHolder) {
      FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
    }
  }

  /**
   * Maps a touch to a character offset: subtract padding, add scroll, then find the line and
   * horizontal offset. A ClickableSpan at that offset is clicked on ACTION_UP. Returning true
   * consumes down and up events over a link, and returning false leaves all other events to the
   * view.
   */
  private View.OnTouchListener getListener() {
    return new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        TextView widget = (TextView) v;
        CharSequence text = widget.getText();
        // The text is wrapped in a Spannable so its spans, such as the link spans from
        // Html.fromHtml, can be looked up by offset.
        Spannable buffer = Spannable.Factory.getInstance().newSpannable(text);

        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
          int x = (int) event.getX();
          int y = (int) event.getY();

          x -= widget.getTotalPaddingLeft();
          y -= widget.getTotalPaddingTop();

          x += widget.getScrollX();
          y += widget.getScrollY();

          Layout layout = widget.getLayout();
          int line = layout.getLineForVertical(y);
          int off = layout.getOffsetForHorizontal(line, x);

          ClickableSpan[] link =
              buffer.getSpans(off, off, ClickableSpan.class);

          if (link.length != 0) {
            if (action == MotionEvent.ACTION_UP) {
              link[0].onClick(widget);
            }
            return true;
          }
        }
        return false;
      }
    };
  }


  @Override
  public int getItemCount() {
    // One extra row for the footer.
    return updates.size() + 1;
  }

  @Override
  public int getItemViewType(int position) {
    // The footer sits just past the last update; with 4 updates, positions 0 to 3 are updates and
    // position 4 is the footer.
    if (position == (updates.size())) {
      return FOOTER_VIEW;
    }
    return super.getItemViewType(position);
  }

  public void setUpdates(List<CaseUpdate> updates) {
    // Reverses the caller's list in place before adopting it, and does not notify the
    // RecyclerView.
    Collections.reverse(updates);
    this.updates = updates;
  }

  public List<CaseUpdate> getListOfCaseUpdates() {
    return updates;
  }

  public interface OnItemSelected {
    void itemSelected(int position);
  }

  static class FooterViewHolder extends RecyclerView.ViewHolder {

    FooterViewHolder(View itemView) {
      super(itemView);
    }
  }
}
