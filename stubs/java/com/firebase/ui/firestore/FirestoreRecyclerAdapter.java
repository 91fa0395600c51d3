// Small working replacement for firebase-ui-firestore's FirestoreRecyclerAdapter (not served): a
// RecyclerView.Adapter that, once listening, loads its query's snapshot from the in-process Firestore
// replacement, turns each document into the model class and binds it through
// onBindViewHolder(holder, position, model).
package com.firebase.ui.firestore;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.util.ArrayList;
import java.util.List;

public abstract class FirestoreRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    private final FirestoreRecyclerOptions<T> options;
    private final List<T> items = new ArrayList<>();
    private boolean listening;

    public FirestoreRecyclerAdapter(@NonNull FirestoreRecyclerOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        if (listening) return;
        listening = true;
        // Reads the query once per startListening, so later document changes show only after
        // listening restarts; firebase-ui's adapter keeps a live snapshot listener instead.
        options.query.get().addOnCompleteListener(task -> {
            if (!listening) return;
            if (task.isSuccessful()) {
                items.clear();
                for (QueryDocumentSnapshot doc : task.getResult()) {
                    items.add(doc.toObject(options.modelClass));
                }
                notifyDataSetChanged();
                onDataChanged();
            } else {
                onError(new FirebaseFirestoreException("query failed", task.getException()));
            }
        });
    }

    public void stopListening() {
        listening = false;
        items.clear();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(@NonNull VH holder, int position, @NonNull T model);

    public void onDataChanged() {
    }

    public void onError(@NonNull FirebaseFirestoreException e) {
    }
}
