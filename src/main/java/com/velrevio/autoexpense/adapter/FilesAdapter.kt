package com.velrevio.autoexpense.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dropbox.core.v2.files.Metadata
import com.squareup.picasso.Picasso
import com.velrevio.autoexpense.R
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.FolderMetadata

/**
 * Lists the folders of a Dropbox folder and its files with the given suffix ("zip", the backups,
 * unless told otherwise); a tap hands the entry to the callback.
 */
class FilesAdapter(
    var mPicasso: Picasso,
    var mCallback: Callback,
    var mContext: Context,
    var suffix: String
) : RecyclerView.Adapter<FilesAdapter.MetadataViewHolder>() {

    constructor(picasso: Picasso, callback: Callback, context: Context) : this(picasso, callback, context, "zip")

    var mFiles: List<Metadata> = ArrayList()

    interface Callback {
        fun onFolderClicked(folder: FolderMetadata)

        fun onFileClicked(file: FileMetadata)
    }

    fun setFiles(files: List<Metadata>) {
        mFiles = files.filter { it is FolderMetadata || it.name.endsWith(".$suffix") }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MetadataViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.filesitem_layout, parent, false)
        return MetadataViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mFiles.size
    }

    override fun onBindViewHolder(holder: MetadataViewHolder, position: Int) {
        val item = mFiles[position]
        holder.nameTv.text = item.name
        mPicasso.load(if (item is FolderMetadata) R.drawable.icon_folder2x else R.drawable.icon_file2x)
            .into(holder.iconIv)
        holder.itemView.setOnClickListener {
            if (item is FolderMetadata) {
                mCallback.onFolderClicked(item)
            } else if (item is FileMetadata) {
                mCallback.onFileClicked(item)
            }
        }
    }

    class MetadataViewHolder(var convertView: View) : RecyclerView.ViewHolder(convertView) {

        var iconIv: ImageView = convertView.findViewById(R.id.fileicon_iv)
        var nameTv: TextView = convertView.findViewById(R.id.filename_tv)
    }
}
