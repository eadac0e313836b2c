/*
 * Adds a usage row for each requested partition that appears mounted. The df output is fetched
 * once through the root shell and kept on the fragment; each listed path found in it is measured
 * with StatFs, and a row inflated from a layout is filled and added to the fragment's content
 * layout. Afterwards, even after an error, it posts PartitionInfoPoster through the handler.
 */
package com.callatix.systemappmanager;

import android.os.Build;
import android.os.Handler;
import android.os.StatFs;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callatix.util.AppUtils;
import com.callatix.util.RootShell;

final class PartitionInfoLoader implements Runnable {
    final ListaFragment fragment;
    private final Handler handler;
    private final String[] partitionsToShow;

    PartitionInfoLoader(ListaFragment listaFragment, String[] strArr, Handler handler) {
        this.fragment = listaFragment;
        this.partitionsToShow = strArr;
        this.handler = handler;
    }

    public final void run() {
        try {
            // Kept in pendingData, so later runs reuse the first df output and do not see mounts
            // that change afterwards.
            if (this.fragment.pendingData == null) {
                this.fragment.pendingData = RootShell.exec("df");
            }
            for (String str : this.partitionsToShow) {
                // Mounted means only that the path text occurs somewhere in the df output.
                boolean mounted = this.fragment.pendingData.contains(str);
                // Each partition has its own try, so one that fails to measure or inflate is
                // skipped and the rest are still shown.
                try {
                    if (mounted) {
                        StatFs statFs = new StatFs(str);
                        View inflate = this.fragment.getActivity().getLayoutInflater().inflate(R.layout.infoparticije, null);
                        ProgressBar progressBar = (ProgressBar) inflate.findViewById(R.id.progressParticije);
                        TextView textView = (TextView) inflate.findViewById(R.id.textParticije);
                        TextView textView2 = (TextView) inflate.findViewById(R.id.textParticijeFree);
                        TextView textView3 = (TextView) inflate.findViewById(R.id.textParticijeTotal);
                        // Both branches do the same work; from Jelly Bean MR2 the long getters are
                        // used, before it the int ones.
                        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
                            long j = statFs.getBlockCountLong();
                            long freeBlocksLong = statFs.getFreeBlocksLong();
                            // Used space is total minus free blocks: 1000 blocks with 250 free
                            // give a bar maximum of 1000 and progress 750.
                            progressBar.setMax((int) j);
                            progressBar.setProgress((int) (j - freeBlocksLong));
                            long blockSize = statFs.getBlockSizeLong();
                            // Bytes are blocks times block size, so 1000 blocks of 4096 bytes give
                            // 4,096,000 bytes before bytesToMb converts them.
                            String str2 = this.fragment.getActivity().getString(R.string.total_) + RootShell.bytesToMb(j * blockSize) + " MB";
                            textView2.setText(this.fragment.getActivity().getString(R.string.free_) + RootShell.bytesToMb(freeBlocksLong * blockSize) + " MB");
                            textView3.setText(str2);
                            textView.setText(str);
                            this.fragment.contentLayout.addView(inflate);
                        } else {
                            long j = statFs.getBlockCount();
                            long freeBlocks = statFs.getFreeBlocks();
                            progressBar.setMax((int) j);
                            progressBar.setProgress((int) (j - freeBlocks));
                            long blockSize = statFs.getBlockSize();
                            String str2 = this.fragment.getActivity().getString(R.string.total_) + RootShell.bytesToMb(j * blockSize) + " MB";
                            textView2.setText(this.fragment.getActivity().getString(R.string.free_) + RootShell.bytesToMb(freeBlocks * blockSize) + " MB");
                            textView3.setText(str2);
                            textView.setText(str);
                            this.fragment.contentLayout.addView(inflate);
                        }
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e2) {
        }
        // Outside both try blocks, so the poster is sent whatever happened above.
        this.handler.post(new PartitionInfoPoster(this));
    }
}
