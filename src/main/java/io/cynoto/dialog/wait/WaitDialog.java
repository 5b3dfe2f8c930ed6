/*
 * Builds a waiting dialog on BaseDialogView. Its head is inflated from the dialog_wait layout, and
 * its body and tail renderers return null.
 */
package io.cynoto.dialog.wait;

import android.content.Context;
import android.view.View;

import zentaria.hi.wifi.R;

import io.cynoto.widget.base.BaseDialogView;

public class WaitDialog extends BaseDialogView {

	public WaitDialog(final Context context) {
		super(context);
		getBuilder().setOnDialogRender(new DialogRender() {
			@Override
			public View renderTail() {
				return null;
			}

			@Override
			public View renderHead() {
				View view = View.inflate(context,R.layout.dialog_wait, null);
				return view;
			}

			@Override
			public View renderBody() {
				return null;
			}
		});
	}

}
