/*
 * Binds one combined list into RecyclerView rows: documents first, then questionnaires, so a
 * position below the document count is a document and the rest are questionnaires offset by that
 * count. For a document row it loads the signatories from the Room database on a single-thread
 * executor and blocks until they arrive. It then colours and labels the row from the shared
 * signatureList field, which isFullySigned and checkSignatures read. A click reloads that list and
 * counts what is still outstanding for the whole update, marking it completed locally and on the
 * server when nothing remains. It then routes to the witness OTP screen, party selection or the
 * document viewer, while questionnaire rows show their completion state and open the questionnaire
 * screen.
 */
package app.uk.co.incase.mayowynnebaxter.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import app.uk.co.incase.mayowynnebaxter.PartySelectionActivity;
import app.uk.co.incase.mayowynnebaxter.R;
import app.uk.co.incase.mayowynnebaxter.ViewDocumentActivity;
import app.uk.co.incase.mayowynnebaxter.database.AppDatabase;
import app.uk.co.incase.mayowynnebaxter.networking.IncaseApiClient;
import app.uk.co.incase.mayowynnebaxter.otp.OTPActivity;
import app.uk.co.incase.mayowynnebaxter.roommodel.CaseUpdate;
import app.uk.co.incase.mayowynnebaxter.roommodel.Document;
import app.uk.co.incase.mayowynnebaxter.roommodel.DocumentSignature;
import app.uk.co.incase.mayowynnebaxter.roommodel.Questionnaires;
import app.uk.co.incase.mayowynnebaxter.ui.questiontypes.QuestionnaireActivityNew;
import app.uk.co.incase.mayowynnebaxter.utilities.DateUtils;
import app.uk.co.incase.mayowynnebaxter.videocall.VideoCallListener;

import com.google.gson.JsonObject;

import java.util.ArrayList;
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

/**
 * Item count is documents plus questionnaires; with 2 documents and 3 questionnaires there are 5
 * rows and position 3 is questionnaire index 1.
 */
public class UpdateItemsAdapter extends RecyclerView.Adapter<DocumentButtonsViewHolder> {


  private VideoCallListener videoCallListener;
  /**
   * Signatories of the document most recently bound or clicked; it is overwritten on every
   * document bind and click and read by isFullySigned and checkSignatures.
   */
  private List<DocumentSignature> signatureList;
  /**
   * Id of the case update these items belong to, used for the update-wide counts and for the
   * server request that completes the update.
   */
  private long updateId;
  /**
   * first holds documents and second holds questionnaires; either may be null, and a null list
   * contributes no rows.
   */
  private Pair<List<Document>, List<Questionnaires>> updateItemList;
  private Context context;
  /**
   * Set inside the click task; a value above zero sends the click to OTPActivity instead of the
   * other screens.
   */
  private int numberOfWitnessesForDocumentId = 0;


  public UpdateItemsAdapter(Pair<List<Document>, List<Questionnaires>> updateItemList,
      long updateId, Context context) {
    this.updateItemList = updateItemList;
    this.updateId = updateId;
    this.context = context;
  }

  @Override
  public DocumentButtonsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // create a new view
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.document_button_list_item, parent, false);
    DocumentButtonsViewHolder viewHolder = new DocumentButtonsViewHolder(v);
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(@NonNull DocumentButtonsViewHolder holder, int position) {
    // When the document list is null, every position falls through to the questionnaire branch.
    if (updateItemList.first != null && position < updateItemList.first.size()) {
      bindDocumentHolder(holder, position);
    } else if (updateItemList.second != null) {
      bindQuestionnaireHolder(holder, position);
    }
  }

  private void bindDocumentHolder(DocumentButtonsViewHolder holder, int position) {
    if (updateItemList.first != null) {
      Document document = updateItemList.first.get(position);

      AppDatabase db = AppDatabase.getDatabase(context);
      // The query runs on a worker thread, and awaitTermination makes this bind wait for it, so
      // signatureList is filled before checkSignatures below reads it.
      ExecutorService executorServiceSignatories = Executors.newSingleThreadExecutor();
      executorServiceSignatories.execute(() ->
          signatureList = new ArrayList<>(db
              .signatoriesDao()
              .getSyncSignatoriesForDocument(document.getId()))
      );
      executorServiceSignatories.shutdown();
      try {
        executorServiceSignatories.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
      } catch (InterruptedException interruptedException) {
      }


      String filename = document.getFilename();
      holder.filename.setText(filename);
      // checkSignatures sets colour, labels and icons from the signatureList just loaded;
      // setGradient then applies corner rounding based on the row position.
      GradientDrawable gd = checkSignatures(holder, position);
      setGradient(holder, position, gd);
      holder.itemView.setOnClickListener(view -> {
        ExecutorService executorSignatoryNumbers = Executors.newSingleThreadExecutor();
        executorSignatoryNumbers.execute(() -> {
          // The list is reloaded on click because signatures may have changed since the row was
          // bound.
          signatureList =
              new ArrayList<>(db.signatoriesDao().getSyncSignatoriesForDocument(document.getId()));
          // Outstanding signatures for the whole update: required document signatures plus
          // required witness signatures.
          long requiredSignaturesCount =
              db.documentDao().countRequiredSignaturesNumberForUpdate(updateId)
                  + db.witnessDao().countRequiredWitnessSignaturesNumberForUpdate(updateId);

          long totalQuestionnaireCount = db.questionnairesDao()
              .countNumberOfQuestionnairesForUpdate(updateId);
          long completedQuestionnaireCount = db.questionnairesDao()
              .countCompletedQuestionnairesForUpdate(updateId);

          // Witness count for this document only, used below to decide whether the OTP screen is
          // opened.
          numberOfWitnessesForDocumentId = db.witnessDao()
              .countWitnessesForDocumentId(document.getId());

          // The update counts as finished only when no signatures remain and every questionnaire
          // is completed, for example 0 required and 3 of 3 done. It is then marked completed
          // locally and patched on the server with read_at, completed_at and updated_at all set to
          // the same instant.
          if ((requiredSignaturesCount == 0) &&
              (totalQuestionnaireCount == completedQuestionnaireCount)) {
            Date now = new Date();
            db.updateDao().updateToDoAndCompleted(now.getTime(), updateId);

            SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            String loginToken = sharedPref.getString("LOGIN_TOKEN", "DEFAULTVALUE!!!");

            JsonObject updateKeyValuePairs = new JsonObject();
            updateKeyValuePairs.addProperty("read_at", DateUtils.toISO8601UTC(now));
            updateKeyValuePairs.addProperty("completed_at", DateUtils.toISO8601UTC(now));
            updateKeyValuePairs.addProperty("updated_at", DateUtils.toISO8601UTC(now));

            // The request is queued asynchronously; a success needs no handling, and a failure is
            // only logged.
            IncaseApiClient.getAuthorizedInstance(loginToken, false).getCaseUpdatesApi()
                .updateCaseUpdate(updateId, updateKeyValuePairs)
                .enqueue(new Callback<ResponseBody>() {
                  @Override
                  public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                      // ignore, success! It's just response
                    }
                  }

                  @Override
                  public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d("DESK DRAWER", "Case updated failed!!!");
                  }
                });

          }
        });

        // Waiting here ensures signatureList and numberOfWitnessesForDocumentId reflect this click
        // before the routing below.
        executorSignatoryNumbers.shutdown();

        try {
          executorSignatoryNumbers.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException interruptedException) {
        }

        boolean fullySigned = isFullySigned();
        // Routing order: any witnesses go to OTPActivity with access-code validation on; otherwise
        // several signatories with some unsigned go to party selection; everything else is marked
        // read and opened in the viewer.
        if (numberOfWitnessesForDocumentId > 0) {
          openActivity(holder.itemView.getContext(), document.getId(), fullySigned, true,
              OTPActivity.class);
        } else
          // If multiple signatures and not complete need to select party
          if (signatureList.size() > 1 && (!fullySigned)) {
            openActivity(holder.itemView.getContext(), document.getId(), false, false,
                PartySelectionActivity.class);
          } else {
            // Update document to say read
            Date now = new Date();
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(() -> {
              CaseUpdate caseUpdate = db.updateDao().getSyncUpdate(document.getCaseUpdateId());
              if (caseUpdate.getCompleted_at() == null) {
                db.documentDao().updateReadAt(now.getTime(), document.getId());
                db.updateDao().updateUpdatedAt(now.getTime(), document.getCaseUpdateId());
              }
            });

            executorService.shutdown();

            try {
              executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
              Timber.e(e);
            }

            openActivity(holder.itemView.getContext(), document.getId(), fullySigned, false,
                ViewDocumentActivity.class);
          }

      });
    }
  }

  /**
   * Corner radii come in four x/y pairs: top-left, top-right, bottom-right, bottom-left. The first
   * row gets rounded top corners, the last row rounded bottom corners, and a single row gets all
   * four corners rounded. Middle rows stay square.
   */
  private void setGradient(DocumentButtonsViewHolder holder, int position, GradientDrawable gd) {
    if (position == 0) {
      gd.setCornerRadii(new float[]{30, 30, 30, 30, 0, 0, 0, 0});
      if (position == getItemCount() - 1) {
        gd.setCornerRadii(new float[]{30, 30, 30, 30, 30, 30, 30, 30});
      } else {
        gd.setCornerRadii(new float[]{30, 30, 30, 30, 0, 0, 0, 0});
      }
      holder.itemView.setBackground(gd);
    } else if (position == getItemCount() - 1) {
      gd.setCornerRadii(new float[]{0, 0, 0, 0, 30, 30, 30, 30});
      holder.itemView.setBackground(gd);
    } else {
      holder.itemView.setBackground(gd);
    }
  }

  /**
   * The access-code flag travels under the IS_TR1_DOCUMENT key. CLEAR_TOP reuses an existing
   * instance of the target activity by closing the activities above it, and the screen is kept out
   * of the recent-apps list.
   */
  private void openActivity(Context context, long documentId, boolean fullySigned,
      boolean shouldValidateAccessCode, Class activityToLaunch) {
    Intent viewDocIntent = new Intent(context, activityToLaunch);
    viewDocIntent.putExtra("DOCUMENT_ID", documentId);
    viewDocIntent.putExtra("IS_FULLY_SIGNED", fullySigned);
    viewDocIntent.putExtra("IS_TR1_DOCUMENT", shouldValidateAccessCode);
    viewDocIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    context.startActivity(viewDocIntent);
  }

  private void bindQuestionnaireHolder(@NonNull DocumentButtonsViewHolder holder, int position) {
    // Subtracting the document count turns the adapter position into a questionnaire index, e.g. 2
    // documents and position 3 gives index 1. With no documents the position is used unchanged.
    int questionnairePosition = position;
    if (updateItemList.first != null && !updateItemList.first.isEmpty()) {
      questionnairePosition = (position - updateItemList.first.size());
    }
    if (updateItemList.second != null) {
      Questionnaires questionnaire = updateItemList.second.get(questionnairePosition);
      holder.filename.setText(questionnaire.getName());
      GradientDrawable gd = checkCompletedAt(holder, questionnairePosition);
      // Corner rounding uses the adapter position rather than the questionnaire index, so it
      // follows the row's place in the whole list.
      setGradient(holder, position, gd);

      holder.itemView.setOnClickListener(view -> {

        Intent messageIntent =
            new Intent(holder.itemView.getContext(), QuestionnaireActivityNew.class);
        messageIntent.putExtra("MESSAGE_ID", questionnaire.getId());
        messageIntent.putExtra("MESSAGE_TITLE", questionnaire.getName());
        holder.itemView.getContext().startActivity(messageIntent);
      });
    }
  }

  /**
   * Both size branches give the same result for every list size: not fully signed uses
   * action_background, and fully signed uses action_complete_background. Before Android M the
   * colour comes from Resources.getColor. A document with no signatories counts as fully signed
   * but shows the letter icon, and its tick appears only once the document has a read_at.
   */
  private GradientDrawable checkSignatures(DocumentButtonsViewHolder holder, int position) {
    GradientDrawable gd = new GradientDrawable();
    gd.setShape(GradientDrawable.RECTANGLE);

    boolean fullySigned = isFullySigned();
    if (signatureList.size() < 2) {
      if (!fullySigned) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
          gd.setColor(holder.itemView.getContext().getResources().getColor(R.color.action_background));
        } else {
          gd.setColor(holder.itemView.getContext().getColor(R.color.action_background));
        }

      } else {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
          gd.setColor(holder.itemView.getContext().getResources()
              .getColor(R.color.action_complete_background));
        } else {
          gd.setColor(holder.itemView.getContext().getColor(R.color.action_complete_background));
        }
      }
    }

    if (signatureList.size() > 1) {
      if (fullySigned) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
          gd.setColor(holder.itemView.getContext().getResources()
              .getColor(R.color.action_complete_background));
        } else {
          gd.setColor(holder.itemView.getContext().getColor(R.color.action_complete_background));
        }
      } else {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
          gd.setColor(holder.itemView.getContext().getResources().getColor(R.color.action_background));
        } else {
          gd.setColor(holder.itemView.getContext().getColor(R.color.action_background));
        }
      }
    }

    if (fullySigned) {
      holder.actionTitle.setText(R.string.tap_to_view_text);
      holder.completedIcon.setVisibility(View.VISIBLE);
      holder.icon.setImageResource(R.drawable.item_document);
    } else {
      holder.actionTitle.setText(R.string.tap_to_sign_text);
      holder.completedIcon.setVisibility(View.INVISIBLE);
      holder.icon.setImageResource(R.drawable.item_document);
    }

    if (signatureList.size() == 0) {
      holder.icon.setImageResource(R.drawable.item_letter);
      if (updateItemList != null && updateItemList.first != null &&
          updateItemList.first.get(position).getRead_at() != null) {
        holder.completedIcon.setVisibility(View.VISIBLE);
      } else {
        holder.completedIcon.setVisibility(View.INVISIBLE);
      }
    }
    return gd;
  }

  /**
   * Zero signatories count as fully signed, one needs its signed_at set, and several need every
   * signed_at set. For example, 3 signatories with 2 signed gives false.
   */
  private boolean isFullySigned() {
    boolean fullySigned = false;
    if (signatureList.size() == 1) {
      if (signatureList.get(0).getSigned_at() != null) {
        fullySigned = true;
      }
    }
    if (signatureList.size() > 1) {
      int signedCount = 0;
      for (DocumentSignature documentSignature : signatureList) {
        if (documentSignature.getSigned_at() != null) {
          signedCount++;
        }
      }

      if (signedCount == signatureList.size()) {
        fullySigned = true;
      }
    }
    if (signatureList.size() == 0) {
      fullySigned = true;
    }
    return fullySigned;
  }

  /**
   * position here is the questionnaire index, not the adapter position; a non-null completed_at
   * gives the complete colour, the Completed label and a visible tick.
   */
  private GradientDrawable checkCompletedAt(DocumentButtonsViewHolder holder, int position) {
    GradientDrawable gd = new GradientDrawable();
    gd.setShape(GradientDrawable.RECTANGLE);

    if (updateItemList.second != null) {
      if (updateItemList.second.get(position).getCompleted_at() != null) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
          gd.setColor(holder.itemView.getContext().getResources()
              .getColor(R.color.action_complete_background));
        } else {
          gd.setColor(holder.itemView.getContext().getColor(R.color.action_complete_background));
        }
        holder.actionTitle.setText("Completed");
        holder.completedIcon.setVisibility(View.VISIBLE);
        holder.icon.setImageResource(R.drawable.item_questionnaire);
      } else {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
          gd.setColor(holder.itemView.getContext().getResources().getColor(R.color.action_background));
        } else {
          gd.setColor(holder.itemView.getContext().getColor(R.color.action_background));
        }
        holder.actionTitle.setText(R.string.tap_to_complete_text);
        holder.completedIcon.setVisibility(View.INVISIBLE);
        holder.icon.setImageResource(R.drawable.item_questionnaire);
      }
    }
    return gd;
  }

  @Override
  public int getItemCount() {
    int size = 0;
    if (updateItemList.first != null) {
      size += updateItemList.first.size();
    }
    if (updateItemList.second != null) {
      size += updateItemList.second.size();
    }
    return size;
  }

  /**
   * Only replaces the data; the RecyclerView is not told that anything changed.
   */
  public void setUpdateItemList(Pair<List<Document>, List<Questionnaires>> updateList) {
    updateItemList = updateList;
  }

}
