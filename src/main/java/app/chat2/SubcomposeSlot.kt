/*
 * Holds four composable slot lambdas for Coil's SubcomposeAsyncImage. The two that take a Loading
 * state show a centered spinner. Of the two that take an Error state, one shows an icon and the
 * other shows nothing.
 */
package app.chat2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.attachment.descriptionIcon
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

/** Loading and error slots for SubcomposeAsyncImage. */
internal object SubcomposeSlot {

	/**
	 * Fills the image area with the preview background and centers a spinner over it.
	 */
	val ErrorSlot: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
		Box(modifier = Modifier
			.matchParentSize()
			.background(PreviewColors.background))
		CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
	}

	/**
	 * Shows the description icon, 36 dp and tinted with the primary color, centered.
	 */
	val LoadingSlot: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = {
		val icon = descriptionIcon()
		val tint = MaterialTheme.colorScheme.primary
		Icon(
			imageVector = icon,
			contentDescription = null,
			modifier = Modifier
				.align(Alignment.Center)
				.size(36.dp),
			tint = tint
		)
	}

	val ContentSlot: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
		Box(modifier = Modifier.matchParentSize(), contentAlignment = Alignment.Center) {
			CircularProgressIndicator()
		}
	}

	/**
	 * An empty box that only takes up the parent's size.
	 */
	val PlaceholderSlot: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = {
		Box(modifier = Modifier.matchParentSize())
	}
}
