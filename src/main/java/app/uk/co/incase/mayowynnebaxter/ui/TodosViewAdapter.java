package app.uk.co.incase.mayowynnebaxter.ui;

import android.content.Context;

import app.uk.co.incase.mayowynnebaxter.TodosFragment;
import app.uk.co.incase.mayowynnebaxter.roommodel.CaseUpdate;

import java.util.List;

/**
 * Lists the to-do updates the same way as the completed ones, footer row included.
 */
public class TodosViewAdapter extends UpdatesViewAdapter {

  public TodosViewAdapter(TodosFragment todosFragment, List<CaseUpdate> updates, Context context) {
    super(todosFragment, updates, context);
  }
}
