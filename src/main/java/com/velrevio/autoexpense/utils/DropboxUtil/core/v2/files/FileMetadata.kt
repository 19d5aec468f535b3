package com.velrevio.autoexpense.utils.DropboxUtil.core.v2.files

typealias FileMetadata = com.dropbox.core.v2.files.FileMetadata
